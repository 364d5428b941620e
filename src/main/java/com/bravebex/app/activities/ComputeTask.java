/*
 * Renders the bald booth picture on a background thread, sized to the default display, unless the
 * activity's shared rendered flag shows it is done. It then opens the result screen on the UI
 * thread and closes the compute screen.
 */
package com.bravebex.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.Display;

import com.bravebex.appclass.BaldBoothRenderer;

class ComputeTask extends AsyncTask<Object, Void, Object> {
	private final mComputeActivity activity;
	ComputeTask(mComputeActivity activity) {
		this.activity = activity;
	}
	protected Object doInBackground(Object... nothing) {	
		if (!activity.rendered) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			BaldBoothRenderer.renderBaldBooth(activity, display.getWidth(), display.getHeight());
			activity.rendered = true;
		}
		return null;
	}	
	protected void onPostExecute(Object nothing) {
		Intent intent = new Intent(activity, mResultActivity.class);
		activity.startActivity(intent);
		activity.finish(); 
	}	
}
