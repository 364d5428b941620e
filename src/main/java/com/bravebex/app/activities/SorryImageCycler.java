package com.bravebex.app.activities;

import com.bravebex.appclass.ResourceIds;

// shows the next sorry image
class SorryImageCycler implements Runnable {
	private final mComputeActivity activity;
	SorryImageCycler(mComputeActivity activity) {
		this.activity = activity;
	}
	public void run() {
		// advance to the next sorry image
		activity.sorryCounter++;
		// sorryCounter starts at 0 in onCreate, so the first drawable looked up is compute_sorry1.
		activity.animationImageView.setBackgroundResource(ResourceIds.getDrawableId("compute_sorry" + activity.sorryCounter));
	}	
}
