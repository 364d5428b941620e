/*
 * Builds a full-screen WebView for the first ad in AdDatabase, deletes that ad before showing it,
 * and sends both a finished tap and back to the home screen. It needs a stored ad, since it reads
 * columns 0 and 2 straight from the cursor.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.boothcore.utils.AdDatabase;

/**
 * Shows the next "fullscreen-ban" ad full screen and forgets it; back or a tap on the ad return
 * home.
 */
public class AdsActivity extends Activity implements View.OnTouchListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before any content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Column 2 holds the ad's image. The ad is shown once, so it is forgotten here.
		AdDatabase adDatabase = new AdDatabase(getApplicationContext());
		Cursor ad = adDatabase.getCursor();
		WebView adView = new WebView(this);
		adView.setBackgroundColor(Color.BLACK);
		adView.setOnTouchListener(this);
		adView.loadUrl(ad.getString(2));
		// Deleting by column 0, the id, means the next start shows the following ad by position.
		adDatabase.removeAd(ad.getString(0));
		ad.close();
		setContentView(adView);
	}

	@Override
	public boolean onTouch(View touched, MotionEvent event) {
		// Only the finger lift ends the ad, so one tap returns home once, not once per move event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			onBackPressed();
		}
		// Returning true consumes every event, so the WebView never acts on a tap on the ad's
		// content.
		return true;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, mHomeActivity.class);
		// CLEAR_TOP finishes any activities above an existing home screen in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Taking this screen off the stack keeps back from home from returning to the ad.
		finish();
	}
}
