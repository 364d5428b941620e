/*
 * Cancels the dialog whose button was pressed, whatever the button id, so the dialog closes with
 * no further action.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
	private final mResultActivity activity;
	CancelDialogClickListener(mResultActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
