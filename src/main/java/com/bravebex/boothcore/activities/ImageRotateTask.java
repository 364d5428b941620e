/*
 * Background task that adds 90 degrees to the camera activity's rotation and writes the matching
 * EXIF orientation tag into the captured image file. On success it hides the loading view and
 * finishes the camera activity with RESULT_OK. A failure to open the file shows a read-error
 * dialog, a failure to save the tag shows a write-error dialog, and in both cases the activity
 * stays open.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.view.View;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.utils.Dialogs;

import java.io.IOException;

final class ImageRotateTask extends AsyncTask {

    final CameraActivity activity;

    ImageRotateTask(CameraActivity a) {
		activity = a;
	}

    private String rotateImage() {
        try {

            // Create the ExifInterface object

            ExifInterface exif = new ExifInterface(BoothConstants.tempDir + BoothConstants.getCameraImageName());
            // The rotation steps through 90, 180 and 270 across runs. Any other total, such as 360
            // on the fourth run, matches no case, so the tag already in the file is left as it
            // was.
            activity.rotation += 90;

            switch (activity.rotation) {
                case 90:
                    // The tag value is written as the decimal string of the orientation constant.
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
                    break;
                case 180:
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_180);
                    break;
                case 270:
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_270);
                    break;
                default:
                    break;
            }

            // Writes the tag back to the file. An IOException here is reported as a write error,
            // one on open as a read error.
            try {
                exif.saveAttributes();
            } catch (IOException e) {
                return "ExternalStorageWriterException";
            }

            return "NoError";

        } catch (IOException e) {
            return "ExternalStorageReaderException";
        }
    }

    @Override
    protected Object doInBackground(Object... arg) {
        return this.rotateImage();
    }

    @Override
    protected void onPostExecute(Object arg) {
        if (((String) arg).equals("ExternalStorageWriterException")) {
            // write error
            Dialogs.create(activity, activity.getString(ResourceIds.getStringId("error_write_sd_card"))).show();
        } else if (((String) arg).equals("ExternalStorageReaderException")) {
            // read error
            Dialogs.create(activity, activity.getString(ResourceIds.getStringId("error_read_sd_card"))).show();
        } else {
            
            // The result intent carries no extras; the caller gets only RESULT_OK.
            activity.loadingView.setVisibility(View.INVISIBLE);

            Intent cameraShutterIntent = new Intent();
            activity.setResult(Activity.RESULT_OK, cameraShutterIntent);
            activity.finish();
            
        }
    }
}
