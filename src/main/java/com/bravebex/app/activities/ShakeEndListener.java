/*
 * Hides the shake hint image with GONE once the shaking animation finishes all its repeats,
 * reaching the view through the timer that created this listener.
 */
package com.bravebex.app.activities;

import android.view.View;
import android.view.animation.Animation;

class ShakeEndListener implements Animation.AnimationListener {
	final ShakeAnimationTimer timer;
	ShakeEndListener(ShakeAnimationTimer timer) {
		this.timer = timer;
	}
	@Override
    public void onAnimationStart(Animation animation) {		
    }
    @Override
    public void onAnimationEnd(Animation animation) {  
    	timer.activity.shakeImageView.setVisibility(View.GONE);    	    	
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
