package com.bravebex.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bravebex.appclass.ResourceIds;

public class mComputeActivity extends Activity {
	
	private ComputeTask computeTask;
	int sorryCounter;
	ImageView animationImageView;		
	
	/**
	 * Each call posts one image change, which advances sorryCounter by one.
	 */
	public final void startSorryCycle() {
		runOnUiThread(new SorryImageCycler(this));	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceIds.getLayoutId("compute_activity"));
		
		animationImageView = (ImageView) findViewById(ResourceIds.getViewId("animationImageView"));		
		// Reset before the first cycle so numbering starts at 1.
		sorryCounter = 0;
		startSorryCycle();
		
		computeTask = new ComputeTask(this);
		computeTask.execute();		
	}

	@Override
	protected void onPause() {	
		if (computeTask != null) {
			// cancel(true) may interrupt the render thread; a cancelled task skips onPostExecute,
			// so no result screen opens until onResume renders again.
			computeTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A render cancelled by onPause starts again.
		if (computeTask.isCancelled()) {
			computeTask = new ComputeTask(this);
			computeTask.execute();
		}
	}
}
