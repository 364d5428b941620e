package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.boothcore.utils.AdDatabase;

/**
 * Shows the next "fullscreen-ban" ad full screen and forgets it; back, a tap on the ad or the
 * close button return home.
 */
public class AdsActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	WebView		adView;
	Button		closeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		AdDatabase adDatabase = new AdDatabase(getApplicationContext());
		Cursor ad = adDatabase.getCursor();
		if (ad.getCount() == 0 || !"fullscreen-ban".equals(ad.getString(7))) {
			ad.close();
			goHome();
			return;
		}
		// Column 2 is the image, column 3 the link: an ad without an image shows its page.
		String url = ad.getString(2);
		if (url == null || url.length() == 0) {
			url = ad.getString(3);
		}
		// Shown once: the ad is forgotten as soon as it is on screen.
		adDatabase.removeAd(ad.getString(0));
		ad.close();

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);

		adView = new WebView(this);
		adView.setBackgroundColor(Color.BLACK);
		adView.getSettings().setLoadWithOverviewMode(true);
		adView.getSettings().setUseWideViewPort(true);
		adView.setOnTouchListener(this);
		adView.loadUrl(url);
		layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		closeButton = new Button(this);
		closeButton.setText("X");
		closeButton.setOnClickListener(this);
		layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		setContentView(layout);
	}

	@Override
	public void onClick(View clicked) {
		goHome();
	}

	@Override
	public boolean onTouch(View touched, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			goHome();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		goHome();
	}

	private void goHome() {
		Intent intent = new Intent(this, mHomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
