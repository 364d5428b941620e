/*
 * On any button press, this calls retry on the owning view's activity before cancelling the dialog
 * that was clicked.
 */
package com.bravebex.appclass;

import android.content.DialogInterface;

final class RetryDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    RetryDialogListener(mFaceMarkersView owner)
    {
    	this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int i)
    {
    	owner.activity.retry();
        dialog.cancel();
    }

	final mFaceMarkersView owner;
}
