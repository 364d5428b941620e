package com.bravebex.app.activities;

import android.os.CountDownTimer;
import android.view.View;

// timer to start main menu items appearing - menubottom slides up, menutop slides down, from then on taps toggle them
class ResultRevealTimer extends CountDownTimer {
	private final mResultActivity activity;
	public ResultRevealTimer(mResultActivity activity) {
		// Runs 3 s with one-second ticks; only onFinish does any work.
		super(3000, 1000);
		this.activity = activity;
	}
	public void onTick(long millis) {
		
	}
	@Override
	public void onFinish() {
		activity.markMenusRevealed();		
		activity.markMenusShown();	
		// Menus are made visible before their slide animations start, so each slide is seen from
		// its first frame.
		activity.menuTop.setVisibility(View.VISIBLE);
		activity.menuBottom.setVisibility(View.VISIBLE);
		activity.menuTop.startAnimation(activity.menuTopSlideDown);
		activity.menuBottom.startAnimation(activity.menuBottomSlideUp);				
	}
}
