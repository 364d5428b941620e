/*
 * Handles the cancel button of a result-screen dialog, and only closes that dialog.
 */
package com.bravebex.boothcore.activities;

import android.content.DialogInterface;

final class ResultDialogCancelListener implements DialogInterface.OnClickListener
{
	final ResultActivity activity;
	
	ResultDialogCancelListener(ResultActivity resultActivity) {
		this.activity = resultActivity;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
	}
}
