/*
 * Holds a ResultActivity and sets its shakeArmed flag back to true once the second is up, so a
 * shake is ignored until then.
 */
package com.bravebex.boothcore.activities;

import android.os.CountDownTimer;

/**
 * One-shot countdown of 1 second that arms shakes again. The ticks do nothing.
 */
final class ShakeResetTimer extends CountDownTimer
{
    final ResultActivity activity;

    public ShakeResetTimer(ResultActivity resultActivity)
    {
        super(1000, 1000);
        activity = resultActivity;
    }

    @Override
    public final void onFinish()
    {
        activity.shakeArmed = true;
    }

    @Override
    public final void onTick(long millisUntilFinished)
    {
    }
}
