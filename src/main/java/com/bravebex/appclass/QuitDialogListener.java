/*
 * Dialog click handler that ends the owner's activity, with the same behaviour for every button
 * index.
 */
package com.bravebex.appclass;

import android.content.DialogInterface;

final class QuitDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    QuitDialogListener(mFaceMarkersView owner)
    {
        this.owner = owner;
    }

    /**
     * Finishes the owner's activity, then cancels the dialog.
     */
    public final void onClick(DialogInterface dialog, int i)
    {
    	owner.activity.finish();
    	dialog.cancel();
    }

	/**
	 * Final, so each listener stays bound to one owner.
	 */
	final mFaceMarkersView owner;
}
