/*
 * A five second countdown whose finish may show a shaking hint image on the result screen. When
 * the stored use count qualifies, it loads the shaking animation, plays it back and forth, and
 * attaches a listener that hides the image afterwards.
 */
package com.bravebex.app.activities;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.utils.AppPrefs;

class ShakeAnimationTimer extends CountDownTimer {
	final mResultActivity activity;
	public ShakeAnimationTimer(mResultActivity activity) {		
		super(5000, 1000);
		this.activity = activity;
	}	
	public void onTick(long millis) {		
	}
	@Override
	public void onFinish() {		
		// Remainder 1 on division by 10: counts 1, 11 and 21 show the hint, while 10 or 12 do not.
		if (AppPrefs.getInstance(activity.getApplicationContext()).getUseCount() % 10 == 1) {
			activity.shakeImageView.setVisibility(View.VISIBLE);
			activity.shakeAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.getAnimId("shaking"));
			activity.shakeAnimation.setAnimationListener(new ShakeEndListener(this));
	    	activity.shakeAnimation.setRepeatCount(20);
	    	activity.shakeAnimation.setRepeatMode(Animation.REVERSE);	    	
	    	activity.shakeImageView.startAnimation(activity.shakeAnimation);
		}		
	}
}
