/*
 * Dialog button listener that takes any Activity: it closes the dialog it belongs to, then
 * launches an ACTION_VIEW intent for the store's details page of com.twitter.android.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Download Twitter" of the result screens' notice: opens the store page of the missing app and
 * cancels the dialog.
 */
public final class TwitterDownloadListener implements DialogInterface.OnClickListener
{
	final Activity activity;

	public TwitterDownloadListener(Activity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// Cancelled first, so the dialog is gone when the store opens.
		dialog.cancel();
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.twitter.android")));
	}
}
