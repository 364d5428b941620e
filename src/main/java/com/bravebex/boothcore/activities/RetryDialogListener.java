/*
 * Positive-button handler of FaceCropTask's no-face dialog. It center-crops the bitmap that the
 * task left loaded to the screen's aspect ratio and scales it to screen size. It then saves the
 * result as the start image, sets default marker positions in the shared Dimensions and opens
 * marker placement. A save failure shows a write-error dialog instead.
 */
package com.bravebex.boothcore.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.bravebex.app.activities.mPlaceMarkersActivity;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.model.Dimensions;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;
import com.bravebex.boothcore.utils.BitmapScaler;
import com.bravebex.boothcore.utils.BoothState;
import com.bravebex.boothcore.utils.Dialogs;
import com.bravebex.boothcore.utils.ImageLoader;

final class RetryDialogListener implements DialogInterface.OnClickListener {
    final FaceCropTask owner;

    RetryDialogListener(FaceCropTask faceCropTask) {
        this.owner = faceCropTask;
    }

    public final void onClick(DialogInterface dialog, int id) {
        // No face found: center-crop the picture and use default marker positions
        try {
            int startX;
            int startY;
            int imageWidth;
            int imageHeight;
            // For a landscape or square bitmap, the crop first takes the full height and a
            // centered width. For example, screen 480x800 and bitmap 1280x960 give a width of 960
            // * 480 / 800 = 576 and startX = 640 - 288 = 352. The full-width fallback applies only
            // when that width would exceed the bitmap.
            if (owner.bitmap.getWidth() >= owner.bitmap.getHeight()) {

                imageHeight = owner.bitmap.getHeight();
                imageWidth = (imageHeight * owner.activity.screenWidth)
                        / owner.activity.screenHeight;

                startX = owner.bitmap.getWidth() / 2 - imageWidth / 2;
                startY = 0;

                if (imageWidth > owner.bitmap.getWidth()) {
                    imageWidth = owner.bitmap.getWidth();
                    imageHeight = (imageWidth * owner.activity.screenHeight)
                            / owner.activity.screenWidth;

                    startX = 0;
                    startY = owner.bitmap.getHeight() / 2 - imageHeight / 2;
                }
            } else {

                // For a portrait bitmap, the crop first takes the full width. For example, screen
                // 480x800 and bitmap 960x1280 give a height of 1600, which is too tall, so the
                // height becomes 1280, the width 768 and startX 480 - 384 = 96.
                imageWidth = owner.bitmap.getWidth();
                imageHeight = (imageWidth * owner.activity.screenHeight)
                        / owner.activity.screenWidth;

                startX = 0;
                startY = owner.bitmap.getHeight() / 2 - imageHeight / 2;

                if (imageHeight > owner.bitmap.getHeight()) {
                    imageHeight = owner.bitmap.getHeight();
                    imageWidth = (imageHeight * owner.activity.screenWidth)
                            / owner.activity.screenHeight;

                    startX = owner.bitmap.getWidth() / 2 - imageWidth / 2;
                    startY = 0;
                }
            }

            // This depends on owner.bitmap still being set after FaceCropTask stopped at the
            // missing face.
            owner.bitmap = BitmapScaler.crop(owner.bitmap, startX, startY,
                    imageWidth, imageHeight);
            owner.bitmap = BitmapScaler.scale(owner.bitmap, owner.activity.screenWidth,
                    owner.activity.screenHeight);
            ImageLoader.saveBitmap(owner.bitmap, BoothConstants.tempDir,
                    BoothConstants.getStartImageName(), Bitmap.CompressFormat.PNG,
                    100);
            owner.bitmap.recycle();
            owner.bitmap = null;

            Dimensions d = BoothState.getInstance(owner.activity.getApplicationContext())
                    .getDimensions();
            // The defaults use a fifth of the screen width and put the eyes a third of the way
            // down. For example, a 480x800 screen gives a width of 96, eyes (192, 266) and (288,
            // 266), nose (240, 362) and mouth (240, 458).
            int markerWidth = owner.activity.screenWidth / 5;
            d.setEyeDistance(markerWidth);
            d.setLeftEye(new Point(owner.activity.screenWidth / 2 - markerWidth / 2,
                    owner.activity.screenHeight / 3));
            d.setRightEye(new Point(owner.activity.screenWidth / 2 + markerWidth / 2,
                    owner.activity.screenHeight / 3));
            d.setNose(new Point((owner.activity.screenWidth / 2),
                    (owner.activity.screenHeight / 3) + markerWidth));
            d.setMouth(new Point((owner.activity.screenWidth / 2),
                    (owner.activity.screenHeight / 3) + markerWidth * 2));

            Intent startPlaceMarkerActivityIntent = new Intent(owner.activity,
                    mPlaceMarkersActivity.class);

            owner.activity.startActivity(startPlaceMarkerActivityIntent);
        } catch (ExternalStorageWriterException e) {
            // save bitmap error
            Dialogs.create(owner.activity, owner.activity.getString(ResourceIds
                    .getStringId("error_write_sd_card"))).show();
        }
        // The dialog is closed on both success and write failure.
        dialog.cancel();
    }
}
