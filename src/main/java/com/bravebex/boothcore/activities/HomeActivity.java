/*
 * Shows a home screen with a grid of saved photo thumbnails and buttons to start a new picture or
 * open the info screen. onCreate goes fullscreen, sets each grid cell to a third of the display,
 * starts UploadStatsTask and may load a one-time interstitial ad. onResume rebuilds the photo list
 * and adapter from BoothState. onPause recycles every bitmap and empties the list, so bitmaps are
 * held only while the screen is visible. onPause uses photos and adapter set in onResume, which
 * must have run first.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.bravebex.app.activities.mInfosActivity;
import com.bravebex.app.activities.mInputChoiceActivity;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.model.Photo;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.BoothState;

import java.util.ArrayList;

public class HomeActivity extends Activity implements View.OnClickListener {

	private Button							startButton;
	private Button							infosButton;

	int										displayWidth;
	int										displayHeight;
	int										thumbnailWidth;
	int										thumbnailHeight;

	/**
	 * Created only when the preferences ask for an ad; otherwise it stays null.
	 */
	InterstitialAd							interstitialAd;

	private GridView						gridView;
	private ThumbnailAdapter				adapter;
	private ArrayList<Photo>				photos;

	@Override
	public void onClick(View clicked) {
		if (clicked.getId() == infosButton.getId()) {
			Intent intent = new Intent(this, mInfosActivity.class);
			startActivity(intent);
		}
		else if (clicked.getId() == startButton.getId()) {
			// A use of the app begins with each new picture.
			AppPrefs.getInstance(getApplicationContext()).incrementUseCount();
			Intent intent = new Intent(this, mInputChoiceActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		setContentView(ResourceIds.getLayoutId("home_activity"));

		Display display = getWindowManager().getDefaultDisplay();
		// On a 720x1280 display the cell is 240x426, integer division dropping the remainder.
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		// A grid cell has the size of a saved thumbnail, a third of the screen.
		thumbnailWidth = displayWidth / 3;
		thumbnailHeight = displayHeight / 3;

		// A new stats upload starts on every creation of this screen.
		UploadStatsTask u = new UploadStatsTask(HomeActivity.this);
		u.execute();

		infosButton = (Button) findViewById(ResourceIds.getViewId("infosButton"));
		infosButton.setOnClickListener(this);

		startButton = (Button) findViewById(ResourceIds.getViewId("startButton"));
		startButton.setOnClickListener(this);

		// The interstitial is shown only once, then the flag is cleared.
		if (AppPrefs.getInstance(getApplicationContext()).shouldShowAd()) {
			// The flag is cleared before loading, so the ad is not requested again even if this
			// load fails.
			AppPrefs.getInstance(getApplicationContext()).setShowAd(false);
			interstitialAd =
					new InterstitialAd(this,
							getString(ResourceIds.getStringId("adMobInterstitialId")));
			AdRequest request = new AdRequest();

			interstitialAd.loadAd(request);
			interstitialAd.setAdListener(new HomeAdListener(this));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		for (int i = 0; i < photos.size(); i++) {
			// Null and already recycled bitmaps are skipped.
			if (photos.get(i).getBitmap() != null && !photos.get(i).getBitmap().isRecycled())
			{
				photos.get(i).getBitmap().recycle();
			}
		}

		// With the list empty the adapter shows nothing until onResume builds a new one.
		photos.clear();

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetched fresh on each resume, because onPause recycled the previous bitmaps.
		photos = BoothState.getInstance(this).getPhotos();

		adapter = new ThumbnailAdapter(this, this);
		adapter.setItems(photos);

		gridView = (GridView) findViewById(ResourceIds.getViewId("gridview"));
		gridView.setAdapter(adapter);
		// The grid fills from the bottom edge upward.
		gridView.setStackFromBottom(true);

	}
}
