/*
 * Background task that loads the chosen image, finds a face, crops the image around it to the
 * screen's aspect ratio and saves it as the start image. It then derives eye, nose and mouth
 * marker positions in screen coordinates into the shared Dimensions. The result is passed as a
 * status string from doInBackground to onPostExecute, which shows an error dialog, a no-face retry
 * dialog, or opens marker placement.
 */
package com.bravebex.boothcore.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.AsyncTask;

import com.bravebex.app.activities.mPlaceMarkersActivity;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.model.Dimensions;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;
import com.bravebex.boothcore.exceptions.NoFaceDetectedException;
import com.bravebex.boothcore.utils.BitmapScaler;
import com.bravebex.boothcore.utils.BoothState;
import com.bravebex.boothcore.utils.Dialogs;
import com.bravebex.boothcore.utils.FaceFinder;
import com.bravebex.boothcore.utils.ImageDimensions;
import com.bravebex.boothcore.utils.ImageLoader;

final class FaceCropTask extends AsyncTask {
    final InputChoiceActivity activity;
    /**
     * This is shared with RetryDialogListener. When no face is found, the loaded bitmap stays here
     * so the retry path can center-crop it.
     */
    Bitmap bitmap;

    FaceCropTask(InputChoiceActivity a) {
        this.bitmap = null;
        this.activity = a;
    }

    private String detectFaces() {
        FaceFinder faceFinder = new FaceFinder();
        // A missing path is reported as a read error without touching storage.
        if (this.activity.imagePath == null) {
            return "ExternalStorageReaderException";
        }
        try {
            ImageDimensions dim = ImageLoader.getDimensions(this.activity.imagePath);
            // The factor passed to the loader is the smallest value above 1 for which width /
            // factor falls below twice the screen width. For example, screenWidth 480 and width
            // 3264 give 1632, 1088, 816, so the factor is 4.
            int scaleFactor = 1;
            int maxBitmapSize = this.activity.screenWidth * 2;
            if (dim.width > maxBitmapSize) {
                do {
                    scaleFactor++;
                } while (dim.width / scaleFactor >= maxBitmapSize);
            }
            this.bitmap = ImageLoader.loadBitmap(this.activity.imagePath, scaleFactor);
            // FaceDetector needs an even bitmap width, so an odd width loses one column.
            if (this.bitmap.getWidth() % 2 != 0) {
                this.bitmap = BitmapScaler.scale(this.bitmap, this.bitmap
                        .getWidth()
                        - 1, this.bitmap.getHeight());
            }
            faceFinder.setBitmap(this.bitmap);
            // A NoFaceDetectedException from here skips to its catch and leaves bitmap loaded.
            FaceDetector.Face face = faceFinder.getFace();

            int eyeDistance = (int) face.eyesDistance();
            int faceWidth = this.activity.cropWidth(eyeDistance);
            int faceHeight = this.activity.cropHeight(eyeDistance);
            // The eye-based crop size is fitted to the screen's aspect ratio and then kept inside
            // the bitmap. For example, screen 480x800 with a crop width of 600 gives a height of
            // 800 * 600 / 480 = 1000, which is kept if the bitmap is at least 1000 tall; otherwise
            // the width shrinks in proportion.
            if (((this.activity.screenHeight * faceWidth) / this.activity.screenWidth) > this.bitmap
                    .getHeight()) {
                faceWidth = (faceHeight * this.activity.screenWidth)
                        / this.activity.screenHeight;
            }
            if (faceWidth > this.bitmap.getWidth()) {
                faceWidth = this.bitmap.getWidth();
            }
            faceHeight = (this.activity.screenHeight * faceWidth)
                    / this.activity.screenWidth;
            if (faceHeight > this.bitmap.getHeight()) {
                faceWidth = (faceWidth * this.bitmap.getHeight())
                        / faceHeight;
                faceHeight = this.bitmap.getHeight();
            }

            int startX = this.activity.cropLeft(FaceFinder.getEyesMidPoint(face).x,
                    faceWidth);
            // The right edge is clamped first and then the left, so the crop stays inside the
            // bitmap, since faceWidth no longer exceeds its width.
            if (startX + faceWidth > this.bitmap.getWidth()) {
                startX = this.bitmap.getWidth() - faceWidth;
            }
            if (startX < 0) {
                startX = 0;
            }
            int startY = this.activity.cropTop(FaceFinder.getEyesMidPoint(face).y,
                    eyeDistance, faceHeight);
            if (startY + faceHeight > this.bitmap.getHeight()) {
                startY = this.bitmap.getHeight() - faceHeight;
            }
            if (startY < 0) {
                startY = 0;
            }

            this.bitmap = BitmapScaler.crop(this.bitmap, startX, startY,
                    faceWidth, faceHeight);
            // Because the crop already matches the screen's aspect ratio, apart from integer
            // rounding, this scale is close to uniform.
            this.bitmap = BitmapScaler.scale(this.bitmap, this.activity.screenWidth,
                    this.activity.screenHeight);

            // The eye midpoint is moved into the scaled image by subtracting the crop origin and
            // multiplying by screenWidth / faceWidth. For example, midpoint (400, 500), start
            // (100, 200), faceWidth 600 and screenWidth 480 give a ratio of 0.8 and (240, 240).
            PointF eyeMid = FaceFinder.getEyesMidPoint(face);
            PointF scaledEyeMid = new PointF((eyeMid.x - startX),
                    (eyeMid.y - startY));
            float scaleRatio = (float) this.activity.screenWidth / faceWidth;
            scaledEyeMid = new PointF(scaledEyeMid.x * scaleRatio,
                    scaledEyeMid.y * scaleRatio);

            int markerWidth = (int) (eyeDistance * scaleRatio);

            ImageLoader.saveBitmap(this.bitmap, BoothConstants.tempDir,
                    BoothConstants.getStartImageName(),
                    Bitmap.CompressFormat.PNG, 100);
            // The bitmap is freed only after a successful save. A write failure jumps to its catch
            // with the bitmap still set.
            this.bitmap.recycle();
            this.bitmap = null;

            Dimensions d = BoothState.getInstance(this.activity.getApplicationContext())
                    .getDimensions();
            // Eyes sit half a marker width on each side of the midpoint, the nose one width below
            // it and the mouth two widths below. Continuing the example, eyeDistance 100 gives a
            // width of 80, eyes (200, 240) and (280, 240), nose (240, 320) and mouth (240, 400).
            d.setEyeDistance(markerWidth);
            d.setLeftEye(new Point((int) (scaledEyeMid.x - markerWidth / 2),
                    (int) (scaledEyeMid.y)));
            d.setRightEye(new Point((int) (scaledEyeMid.x + markerWidth / 2),
                    (int) (scaledEyeMid.y)));
            d.setNose(new Point((int) (scaledEyeMid.x),
                    (int) (scaledEyeMid.y + markerWidth)));
            d.setMouth(new Point((int) (scaledEyeMid.x),
                    (int) (scaledEyeMid.y + markerWidth * 2)));

            return "NoError";

        } catch (ExternalStorageReaderException e) {
            return "ExternalStorageReaderException";
        } catch (ExternalStorageWriterException e) {
            return "ExternalStorageWriterException";
        } catch (NoFaceDetectedException e) {
            return "NoFaceDetectedException";
        }
    }

    @Override
    protected Object doInBackground(Object... arg) {
        return this.detectFaces();
    }

    @Override
    protected void onPostExecute(Object arg) {
        // The strings compared here are the exact values returned by detectFaces; any other value
        // counts as success.
        if (((String) arg).equals("ExternalStorageWriterException")) {
            Dialogs.create(this.activity, this.activity.getString(ResourceIds
                    .getStringId("error_write_sd_card"))).show();
        } else if (((String) arg).equals("ExternalStorageReaderException")) {
            Dialogs.create(this.activity, this.activity.getString(ResourceIds
                    .getStringId("error_read_sd_card"))).show();
        } else if (((String) arg).equals("NoFaceDetectedException")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog cannot be dismissed by back or outside touch, so the user must choose
            // cancel or retry.
            builder.setTitle(ResourceIds.getStringId("no_faces_detected_title"))
                    .setMessage(ResourceIds.getStringId("no_faces_detected_description"))
                    .setCancelable(false)
                    .setNegativeButton(activity
                            .getString(ResourceIds
                                    .getStringId("no_faces_detected_cancel")),
                            new CancelDialogListener(this))
                    .setPositiveButton(activity
                            .getString(ResourceIds
                                    .getStringId("no_faces_detected_try")),
                            new RetryDialogListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        } else {

            /**
             * PLACE MARKERS ACTIVITY *
             */

            Intent startPlaceMarkerActivityIntent = new Intent(this.activity,
                    mPlaceMarkersActivity.class);
            this.activity.startActivity(startPlaceMarkerActivityIntent);
        }

        // This cleanup runs after every outcome, and any exception from these two calls is
        // ignored.
        try {
            this.activity.progressDialog.dismiss();
            this.activity.activityUnlockOrientation();
        } catch (Exception e) {
        }

    }
}
