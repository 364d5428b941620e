package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.InputChoiceActivity;

public class mInputChoiceActivity extends InputChoiceActivity {
	
	public mInputChoiceActivity() {
		super();
	}
	
	@Override
	protected final int computeFaceSize(float leftEyeX, int faceWidth) { 
    	// Integer halving: faceWidth 101 gives 50, so leftEyeX 200.0 returns 150.
    	return (int)(leftEyeX - (faceWidth / 2));    	
    }
	
	@Override
	protected final int computeFaceSizeWithMargin(float leftEyeX, int faceWidth, int faceWidthWithMargin) {
		return (int)((leftEyeX + (faceWidth / 2)) - (faceWidthWithMargin / 2));
	}
	
	@Override
	protected final int computeFaceCount(int maxFacesInRow) {
		// Four faces for each face allowed in a row.
		return maxFacesInRow * 4;
	}
	
	@Override
	protected final int computeFaceOffset(int faceIndex) {
		int row = (faceIndex / 2);
		// faceIndex 3 gives row 1 and offset 3*6+1 = 19.
		return (faceIndex * 6) + row;		
	}
	
}
