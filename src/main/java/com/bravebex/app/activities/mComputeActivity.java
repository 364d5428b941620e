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
	// Set when a render ends, so the task that onResume starts does not render the picture again.
	volatile boolean rendered;
	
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
			// so no result screen opens until onResume's task ends. A render that has begun runs
			// to its end.
			computeTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// execute() runs tasks one after another, so this task begins after a render that onPause
		// could not stop has ended; it renders only if none has, then opens the result.
		if (computeTask.isCancelled()) {
			computeTask = new ComputeTask(this);
			computeTask.execute();
		}
	}
}
