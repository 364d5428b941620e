/*
 * Camera preview surface for CameraActivity. It opens a camera when its surface is created, sets
 * the largest picture size it finds and auto flash, starts or restarts the preview when the
 * surface changes, and stops and releases the camera when the surface is destroyed. The camera
 * handle and the preview flag live in the activity's fields, so the activity and these holder
 * callbacks share one camera. The callbacks run in the order created, changed, destroyed, and
 * surfaceChanged relies on surfaceCreated having already stored the camera.
 */
package com.bravebex.boothcore.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravebex.boothcore.utils.Dialogs;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    final CameraActivity activity;

    SurfaceHolder holder;

    CameraPreview(CameraActivity activity, Context context)
    {
        super(context);
        this.activity = activity;

        // The holder delivers this view's surface callbacks. The push-buffer type is what older
        // Android releases require for a camera preview surface.
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Size is derived only when the layout changed, giving a 4:3 box from previewHeight. For
        // example, 480 gives a width of 640, and marginY is -(480 - 480) / 2 = 0, so the box is
        // laid out at (0, 0, 640, 480).
        if (changed)
        {
            int height = activity.previewHeight;
            int width = height * 4 / 3;

            int marginX = 0;
            int marginY = -(height - activity.previewHeight) / 2;

            this.layout(marginX, marginY, width + marginX, height + marginY);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    {
        // The preview is stopped before the holder is reattached and restarted with the new
        // surface.
        if (activity.previewRunning)
        {
            activity.camera.stopPreview();
        }

        if (activity.camera != null)
        {
            try
            {
                activity.camera.setPreviewDisplay(holder);
                activity.camera.startPreview();
                activity.previewRunning = true;
            }
            catch (IOException e)
            {
                // After an IOException, previewRunning keeps its earlier value and no preview is
                // started.
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceholder)
    {
        // The field is cleared first so the null check below can tell whether the id-based open
        // succeeded.
        activity.camera = null;
        PackageManager packagemanager = activity.getPackageManager();

        // Two cases open a specific camera by id through reflection: more than one camera, or no
        // reported back-camera feature. Any failure is logged and leaves camera null for the
        // fallback.
        if (activity.numberOfCameras > 1 || !packagemanager.hasSystemFeature("android.hardware.camera"))
        {
            try
            {
                // Open the selected camera through Camera.open(int), looked up by reflection
                Method openMethod = activity.cameraClass.getMethod("open", new Class[] { int.class });
                if (openMethod != null)
                {
                    // Camera.open(int) is static, so the invoke target is null and cameraId is
                    // boxed into the argument array.
                    activity.camera = (Camera) openMethod.invoke(null, new Object[] { activity.cameraId });
                }
            }
            catch (RuntimeException exception)
            {
                Log.e("ERROR CAM:", "Camera failed to open: " + exception.getLocalizedMessage());
            }
            catch (NoSuchMethodException e)
            {
                Log.e("ERROR CAM:", "NoSuchMethodException " + e.getLocalizedMessage());
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                Log.e("ERROR CAM:", "IllegalAccessException " + e.getLocalizedMessage());
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                Log.e("ERROR CAM:", "InvocationTargetException " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        if (activity.camera == null)
        {
            try
            {
                // Camera.open() with no argument opens the first back-facing camera. If it fails,
                // a dialog is created and the null camera leads to finish() below.
                activity.camera = Camera.open();
            }
            catch (RuntimeException e)
            {
                Dialogs.create(activity, "Fail to connect to camera service - Restart your phone");
                activity.camera = null;
            }
        }

        if (activity.camera != null)
        {
            try {
                activity.camera.setErrorCallback(activity.errorCallback);
                activity.camera.setPreviewDisplay(surfaceholder);
            }
            catch (IOException e) {
                // If the display cannot be attached, the camera is released and the field cleared,
                // and the activity closes as when no camera could be opened.
                activity.camera.release();
                activity.camera = null;
                activity.finish();
                return;
            }

            Camera.Parameters parameters = activity.camera.getParameters();
            // The scan starts at the first entry and moves to any later size that is at least as
            // wide and as tall. For example, 640x480, 1280x720, 1024x768 ends on 1280x720, because
            // 1024 is less than 1280.
            Camera.Size maxPictureSize = parameters.getSupportedPictureSizes().get(0);

            for (Camera.Size size : parameters.getSupportedPictureSizes())
            {
                if ((size.height >= maxPictureSize.height) && (size.width >= maxPictureSize.width))
                {
                    maxPictureSize = size;
                }
            }
            parameters.setPictureSize(maxPictureSize.width, maxPictureSize.height);

            // A null list means the camera reports no flash modes. Otherwise "auto" is set only if
            // the list contains it.
            if (parameters.getSupportedFlashModes() != null)
            {
                Iterator<String> it = parameters.getSupportedFlashModes().iterator();
                while (it.hasNext())
                {
                    if (it.next().compareTo("auto") == 0)
                    {
                        parameters.setFlashMode("auto");
                        break;
                    }
                }
            }

            // The preview itself is not started here; surfaceChanged starts it.
            activity.camera.setParameters(parameters);

        }
        else
        {
            activity.finish();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        // The camera is released and nulled so that the next surfaceCreated opens a fresh one.
        if (activity.camera != null)
        {
            activity.camera.stopPreview();
            activity.camera.release();
            activity.camera = null;
        }
    }
}
