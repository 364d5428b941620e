/*
 * Dialog listener for the result screen's delete confirmation: it reads the current image id from
 * AppPrefs, removes the four files named after it, and then leaves through the activity's
 * onBackPressed.
 */
package com.bravebex.boothcore.activities;

import android.content.DialogInterface;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.ImageLoader;

/**
 * Deletes the current image: rendered (_r) and original (_o), each in filesDir and thumbsDir, then
 * goes back.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final ResultActivity activity;

	DeleteConfirmListener(ResultActivity resultActivity) {
		this.activity = resultActivity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		String imageName = AppPrefs.getInstance(activity.getApplicationContext()).getImageName();
		ImageLoader.deleteFile(BoothConstants.filesDir + imageName + "_r.jpg");
		ImageLoader.deleteFile(BoothConstants.filesDir + imageName + "_o.jpg");
		ImageLoader.deleteFile(BoothConstants.thumbsDir + imageName + "_r.jpg");
		ImageLoader.deleteFile(BoothConstants.thumbsDir + imageName + "_o.jpg");
		// Runs only after all four deletes have been issued.
		activity.onBackPressed();
	}
}
