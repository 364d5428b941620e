/*
 * Hides the shake hint image when its shaking animation ends, reaching the activity through the
 * ShakeTimer that attached this listener. The repeat and start events are ignored.
 */
package com.bravebex.boothcore.activities;

import android.view.View;
import android.view.animation.Animation;

final class ShakeAnimationListener implements Animation.AnimationListener
{
    final ShakeTimer timer;
    ShakeAnimationListener(ShakeTimer shakeTimer) {
        timer = shakeTimer;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        timer.activity.shakeImageView.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }
}
