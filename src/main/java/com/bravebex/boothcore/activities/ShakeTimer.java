/*
 * Waits five seconds after the result screen is created and then, on selected uses, shows the
 * shake hint image and plays the shaking animation on it. ShakeAnimationListener hides the image
 * when the animation ends. The one-second ticks do nothing, so only the finish matters.
 */
package com.bravebex.boothcore.activities;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.utils.AppPrefs;

final class ShakeTimer extends CountDownTimer
{
    final ResultActivity activity;

    public ShakeTimer(ResultActivity resultActivity)
    {
        super(5000, 1000);
        activity = resultActivity;
    }

    @Override
    public final void onFinish()
    {
        // The hint shows only when the use count modulo 10 is 1, such as counts 1, 11 and 21.
        if (AppPrefs.getInstance(activity.getApplicationContext()).getUseCount() % 10 == 1)
        {
            activity.shakeImageView.setVisibility(View.VISIBLE);
            activity.shakeAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.getAnimId("shaking"));
            activity.shakeAnimation.setAnimationListener(new ShakeAnimationListener(this));
            // A repeat count of 20 with REVERSE mode plays the animation 21 times in all,
            // alternating forward and backward.
            activity.shakeAnimation.setRepeatCount(20);
            activity.shakeAnimation.setRepeatMode(Animation.REVERSE);
            activity.shakeImageView.startAnimation(activity.shakeAnimation);
        }
    }

    @Override
    public final void onTick(long millisUntilFinished)
    {
    }
}
