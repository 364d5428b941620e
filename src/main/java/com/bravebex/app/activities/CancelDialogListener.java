/*
 * A dialog button handler that cancels the dialog passed to onClick and does nothing else,
 * whichever button id arrives.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;

// cancel dialog
class CancelDialogListener implements DialogInterface.OnClickListener {
	private final mResultActivity activity;
	CancelDialogListener(mResultActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();		
	}
}
