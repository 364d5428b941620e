package com.bravebex.app.activities;

import android.os.CountDownTimer;

// short timer that arms shakes again after a pause
class ResultDelayTimer extends CountDownTimer {
	private final mResultActivity activity;
	public ResultDelayTimer(mResultActivity activity) {
		// Waits one second; ticks are ignored and only onFinish acts.
		super(1000, 1000);
		this.activity = activity;
	}
	public void onTick(long millis) {		
	}
	@Override
	public void onFinish() {
		activity.armShake();
	}
}
