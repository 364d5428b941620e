package com.bravebex.boothcore.activities;

import android.content.Context;
import android.widget.ImageView;

import com.bravebex.appclass.ResourceIds;

final class CameraOverlayView extends ImageView {

    final CameraActivity cameraActivity;

    CameraOverlayView(CameraActivity activity, Context context)
    {
        super(context);
        cameraActivity = activity;
        setImageResource(ResourceIds.getDrawableId("camera_overlay"));
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Height equals the activity height, so both offsets are 0 and the view is laid out from
        // the top left at 4:3. For example, a height of 480 gives 640x480.
        if (changed) {
            //Re-layout at a 4:3 size based on the activity's height.
            int height = cameraActivity.height;
            int leftPos = (height - cameraActivity.height) / 2;
            int topPos = (height - cameraActivity.height) / 2;

            //Align the top side of the view with the top of the parent.
            topPos = -topPos;

            layout(leftPos, topPos, cameraActivity.height * 4 / 3 + leftPos, height + topPos);
        }
    }
}
