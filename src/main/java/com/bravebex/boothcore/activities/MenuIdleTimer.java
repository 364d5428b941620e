/*
 * Holds a ResultActivity and, when the countdown ends, writes its touchActivated flag and runs the
 * two slide animations it holds. Those views and animations must therefore exist before start().
 */
package com.bravebex.boothcore.activities;

import android.os.CountDownTimer;
import android.view.View;

/**
 * One-shot countdown of 3 seconds: slides the menus in (top down, bottom up); from then on taps on
 * the image toggle them. The 1 second ticks do nothing.
 */
final class MenuIdleTimer extends CountDownTimer
{
    final ResultActivity activity;

    public MenuIdleTimer(ResultActivity resultActivity)
    {
        super(3000, 1000);
        activity = resultActivity;
    }

    @Override
    public final void onFinish()
    {
        // Set before the animations start, so a tap during the slide already counts.
        activity.touchActivated = true;
        // Made visible before the slides start, so each slide is seen from its first frame.
        activity.menuTop.setVisibility(View.VISIBLE);
        activity.menuBottom.setVisibility(View.VISIBLE);
        activity.menuTop.startAnimation(activity.menuTopSlideDown);
        activity.menuBottom.startAnimation(activity.menuBottomSlideUp);
    }

    @Override
    public final void onTick(long millisUntilFinished)
    {
    }
}
