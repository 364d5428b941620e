/*
 * Copies the current picture from the files folder into the base folder and hands the copy to a
 * file sharer as a JPEG. The render state in preferences picks the file: the _r image when it
 * reads rendered, otherwise the _o image.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.FileSharer;
import com.bravebex.boothcore.utils.ImageLoader;

import java.io.File;

class SaveAndShareListener implements DialogInterface.OnClickListener {
	private final mResultActivity activity;
	SaveAndShareListener(mResultActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {    	
		File baseDir = new File(BoothConstants.baseDir);    								
		// Created before copying so copyFile has a destination folder.
		if (!baseDir.isDirectory()) {
			baseDir.mkdirs();
		}
		// Exact string match: any other state, including a differently cased one, falls back to
		// the original image.
		if (AppPrefs.getInstance(activity.getApplicationContext()).getRenderState().equals("rendered")) {
			ImageLoader.copyFile(AppPrefs.getInstance(activity.getApplicationContext()).getImageName() + "_r.jpg", BoothConstants.filesDir, BoothConstants.baseDir);
			// The path shared is the copy in baseDir, not the source in filesDir.
			new FileSharer(activity, BoothConstants.baseDir + AppPrefs.getInstance(activity.getApplicationContext()).getImageName() + "_r.jpg", "image/jpeg");    							
		} else {
			ImageLoader.copyFile(AppPrefs.getInstance(activity.getApplicationContext()).getImageName() + "_o.jpg", BoothConstants.filesDir, BoothConstants.baseDir);
			new FileSharer(activity, BoothConstants.baseDir + AppPrefs.getInstance(activity.getApplicationContext()).getImageName() + "_o.jpg", "image/jpeg");
		}
	}
}
