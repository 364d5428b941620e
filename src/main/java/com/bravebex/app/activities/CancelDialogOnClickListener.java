/*
 * Closes the dialog it is attached to by cancelling it on any button press; the button id is
 * ignored.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;

// cancel dialog
class CancelDialogOnClickListener implements DialogInterface.OnClickListener {
	private final mResultActivity activity;
	CancelDialogOnClickListener(mResultActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();		
	}
}
