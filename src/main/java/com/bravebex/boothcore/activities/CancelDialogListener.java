/*
 * Handles the negative button of the no-face dialog shown by FaceCropTask, and only closes that
 * dialog.
 */
package com.bravebex.boothcore.activities;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final FaceCropTask owner;

	CancelDialogListener(FaceCropTask faceCropTask) {
		this.owner = faceCropTask;
	}

	public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
	}
}
