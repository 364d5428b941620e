package com.bravebex.boothcore.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.utils.BitmapScaler;
import com.bravebex.boothcore.utils.Dialogs;
import com.bravebex.boothcore.utils.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Receives the JPEG bytes of a capture. It switches to the accept controls, shows a downsampled,
 * rotated and cropped picture, and saves the unchanged bytes to the temp directory.
 */
final class CameraPictureCallback implements Camera.PictureCallback
{

    final CameraActivity cameraActivity;

    CameraPictureCallback(CameraActivity activity) {
        cameraActivity = activity;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera)
    {
        Log.d("BaldBooth", "onPictureTaken");
        cameraActivity.resultLayout.setVisibility(View.VISIBLE);
        cameraActivity.acceptLayout.setVisibility(View.VISIBLE);
        cameraActivity.captureButton.setVisibility(View.INVISIBLE);
        cameraActivity.switchButton.setVisibility(View.INVISIBLE);

        // Cleared so a new capture can start.
        cameraActivity.capturing = false;

        // Stays 0 if the CameraInfo lookup below fails for any reason.
        cameraActivity.rotation = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();

        //Try getting camera rotation through reflection, and rotate the picture accordingly.

            try
            {
                //CameraInfo class, looked up below
                Class<?> cameraInfoClass = null;

                //Look through each nested class of the camera class
                if (cameraActivity.cameraClass != null)
                {
                    // CameraInfo and getCameraInfo are found by reflection, so the code still runs
                    // where they do not exist.
                    Class<?>[] cameraClasses = cameraActivity.cameraClass.getClasses();
                    for (int i = 0; i < cameraClasses.length; i++)
                    {
                        //If the current class is CameraInfo, get a copy
                        if (cameraClasses[i].getSimpleName().compareTo("CameraInfo") == 0)
                        {
                            cameraInfoClass = cameraClasses[i];
                        }
                    }

                    if (cameraInfoClass != null)
                    {
                        //Create a new instance of CameraInfo
                        Object cameraInfoInstance = cameraInfoClass.newInstance();

                        //Call the static getCameraInfo method to populate camera info
                        Method getCameraInfo = cameraActivity.cameraClass.getMethod("getCameraInfo", int
                                .class, cameraInfoClass);
                        getCameraInfo.invoke(null, cameraActivity.cameraId, cameraInfoInstance);

                        //Get the instance's orientation data
                        Field orientationField = cameraInfoInstance.getClass().getDeclaredField("orientation");
                        cameraActivity.rotation = orientationField.getInt(cameraInfoInstance);

                        // A camera id above 0 gets an extra 180 degrees only when displayRotation
                        // is 0.
                        if (cameraActivity.cameraId > 0 && cameraActivity.displayRotation == 0)
                        {
                            cameraActivity.rotation += 180;
                        }

                        // Each displayRotation step subtracts 90 degrees, e.g. orientation 90 with
                        // displayRotation 1 gives 0. The sum is not wrapped, so it can be negative
                        // or exceed 360.
                        cameraActivity.rotation += (cameraActivity.displayRotation * -90);
                    }
                }
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }

        //Get full resolution picture dimensions
        Camera.Size pictureSize = cameraActivity.camera.getParameters().getPictureSize();

        //Maximum allowed width is 2x the view width, so if picture is bigger than max, sample down.
        int maxImageWidth = 2 * cameraActivity.width;

        //Based on original picture size, choose in sample size to scale down to something near maxImageWidth
        int inSampleSize = 2;
        // inSampleSize is at least 2, and a picture wider than the limit doubles it at least once.
        // With a view 480 wide the limit is 960: a 2592 wide picture stops at 4 (648 px), and a
        // 1280 wide one also ends at 4 (320 px).
        if (pictureSize.width > maxImageWidth)
        {
            do
            {
                inSampleSize *= 2;
            } while (pictureSize.width / inSampleSize >= maxImageWidth);
        }

        //Scale down by inSampleSize
        options.inSampleSize = inSampleSize;

        //Just in case by default it is not initialized
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        //Decode the picture, sampled down
        cameraActivity.picture = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Rotation comes before cropping so the crop works on the upright picture.
        cameraActivity.picture = BitmapScaler.rotate(cameraActivity.picture, cameraActivity.rotation);

        //support aspect ratio

        float viewAspectRatio = (float)cameraActivity.height / (float)cameraActivity.width;
        // The target height/width ratio is the view's ratio divided by 0.75.
        float targetAspectRatio = viewAspectRatio / 0.75f;

        float originalPictureAspectRatio = (float) cameraActivity.picture.getHeight() / (float) cameraActivity
                .picture.getWidth();

        // Only pictures taller than the target are cropped. Example: a picture 400 wide and 800
        // high with target 1.5 gets a crop height of 600 and a top margin of 100, keeping rows 100
        // to 700.
        if (originalPictureAspectRatio > targetAspectRatio)
        {
            //Crop the picture vertically around its center to the target aspect ratio
            float topMargin = cameraActivity.picture.getHeight() / 2.0f - ((cameraActivity.picture.getWidth() / 2.0f)
                    * targetAspectRatio);
            cameraActivity.picture = BitmapScaler.crop(cameraActivity.picture, 0, (int) topMargin,
                    cameraActivity.picture.getWidth(), (int) (targetAspectRatio * cameraActivity.picture.getWidth()));
        }

        BitmapDrawable pictureDrawable = new BitmapDrawable(cameraActivity.picture);

        //Project the picture to the picture view, as background.
        cameraActivity.previewView.setBackgroundDrawable(pictureDrawable);

        try
        {
            //Check for directory, create one if it does not exist, and save the picture.
            if (!(ImageLoader.exists(BoothConstants.tempDir)))
            {
                File tempDir = new File(BoothConstants.tempDir);
                tempDir.mkdirs();
                ImageLoader.initDirectory(BoothConstants.tempDir);
            }

            // The raw capture bytes are saved, not the rotated and cropped bitmap. A storage error
            // is shown over the picture.
            try (FileOutputStream fos = new FileOutputStream(BoothConstants.tempDir + BoothConstants
                    .getCameraImageName()))
            {
                fos.write(data);
            }
        }
        catch (IOException e)
        {
            Dialogs.create(cameraActivity, cameraActivity.getString(ResourceIds.getStringId("error_write_sd_card"))).show();
        }
    }
}
