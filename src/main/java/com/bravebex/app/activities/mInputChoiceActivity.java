package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.InputChoiceActivity;

public class mInputChoiceActivity extends InputChoiceActivity {
	
	public mInputChoiceActivity() {
		super();
	}
	
	@Override
	protected final int cropLeft(float eyesMidX, int width) { 
    	// Integer halving: width 101 gives 50, so eyesMidX 200.0 returns 150.
    	return (int)(eyesMidX - (width / 2));    	
    }
	
	@Override
	protected final int cropTop(float eyesMidY, int eyeDistance, int height) {
		return (int)((eyesMidY + (eyeDistance / 2)) - (height / 2));
	}
	
	@Override
	protected final int cropWidth(int eyeDistance) {
		// Four eye distances wide.
		return eyeDistance * 4;
	}
	
	@Override
	protected final int cropHeight(int eyeDistance) {
		int halfEyeDistance = (eyeDistance / 2);
		// Six and a half eye distances high: eyeDistance 3 gives 3*6+1 = 19.
		return (eyeDistance * 6) + halfEyeDistance;		
	}
	
}
