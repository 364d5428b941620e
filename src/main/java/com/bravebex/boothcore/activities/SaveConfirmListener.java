/*
 * Dialog listener for the save confirmation: it makes sure baseDir exists, picks the file name
 * from the current image id and render state in AppPrefs, copies that file over, and starts
 * FileSharer on the copy.
 */
package com.bravebex.boothcore.activities;

import android.content.DialogInterface;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.FileSharer;
import com.bravebex.boothcore.utils.ImageLoader;

import java.io.File;

/**
 * Copies the shown image (rendered or original) from filesDir into baseDir and hands the copy to
 * FileSharer.
 */
final class SaveConfirmListener implements DialogInterface.OnClickListener
{
	final ResultActivity activity;

	SaveConfirmListener(ResultActivity resultActivity) {
		this.activity = resultActivity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		File baseDir = new File(BoothConstants.baseDir);
		if (!baseDir.isDirectory()) {
			// Runs before the copy so the target directory exists; mkdirs also creates any missing
			// parents.
			baseDir.mkdirs();
		}
		AppPrefs prefs = AppPrefs.getInstance(activity.getApplicationContext());
		// Any kind other than "rendered" falls back to the original _o file.
		String fileName = prefs.getImageName()
				+ (prefs.getRenderState().equals("rendered") ? "_r.jpg" : "_o.jpg");
		ImageLoader.copyFile(fileName, BoothConstants.filesDir, BoothConstants.baseDir);
		// The path given is the new copy in baseDir, not the file in filesDir.
		new FileSharer(activity, BoothConstants.baseDir + fileName, "image/jpeg");
	}
}
