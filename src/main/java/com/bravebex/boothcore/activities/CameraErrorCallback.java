package com.bravebex.boothcore.activities;

import android.hardware.Camera;

import com.bravebex.boothcore.utils.Dialogs;

final class CameraErrorCallback implements Camera.ErrorCallback
{

    final CameraActivity cameraActivity;

    CameraErrorCallback(CameraActivity activity) {
        cameraActivity = activity;
    }

    @Override
    public final void onError(int error, Camera camera)
    {
        // Shows an alert whose text carries the camera's raw numeric error code.
        Dialogs.create(cameraActivity, "Camera error number " + error).show();
    }
}
