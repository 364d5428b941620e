/*
 * Reads the stored image name and deletes four files: the _r and _o JPEGs in both the files folder
 * and the thumbs folder. It then leaves the result screen.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.ImageLoader;

// handler for delete action.  delete the rendered and original images and their thumbnails
class DeleteImagesListener implements DialogInterface.OnClickListener {	
	private final mResultActivity activity;
	DeleteImagesListener(mResultActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Paths are joined with no separator added here: image name pic gives filesDir +
		// "pic_r.jpg", so each directory constant must end in one.
		ImageLoader.deleteFile(BoothConstants.filesDir + AppPrefs.getInstance(activity.getApplicationContext()).getImageName() + "_r.jpg");
		ImageLoader.deleteFile(BoothConstants.filesDir + AppPrefs.getInstance(activity.getApplicationContext()).getImageName() + "_o.jpg");
		ImageLoader.deleteFile(BoothConstants.thumbsDir + AppPrefs.getInstance(activity.getApplicationContext()).getImageName() + "_r.jpg");
		ImageLoader.deleteFile(BoothConstants.thumbsDir + AppPrefs.getInstance(activity.getApplicationContext()).getImageName() + "_o.jpg");
		// Runs only after all four delete calls return.
		activity.onBackPressed();
	}	
}
