package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.utils.BoothState;

public class InfosActivity extends Activity implements View.OnClickListener {

	private Button	creditsButton;
	private Button	facebookLinkButton;
	private Button	twitterLinkButton;

	@Override
	public void onClick(View clicked) {
		// Clicks are told apart by comparing view ids against the three buttons set in onCreate.
		if (clicked.getId() == creditsButton.getId()) {
			String url = BoothConstants.getCopyrightsUrl();

			// A new WebView and dialog are built on every click.
			WebView wv = new WebView(this);
			wv.loadUrl(url);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setView(wv);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		else if (clicked.getId() == facebookLinkButton.getId()) {
			// The url is parsed into a Uri so the system can pick an app that views it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BoothConstants
					.getFacebookUrl()));
			startActivity(browserIntent);
		}
		else if (clicked.getId() == twitterLinkButton.getId()) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BoothConstants
					.getTwitterUrl()));
			startActivity(browserIntent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResourceIds.getLayoutId("infos_activity"));

		((TextView) findViewById(ResourceIds.getViewId("version"))).setText("v" +
				BoothState.getInstance(getApplicationContext()).getVersion());

		// Listeners are attached only after setContentView, since the buttons come from that
		// layout.
		creditsButton = (Button) findViewById(ResourceIds.getViewId("creditsButton"));
		creditsButton.setOnClickListener(this);

		facebookLinkButton = (Button) findViewById(ResourceIds.getViewId("facebookLinkButton"));
		facebookLinkButton.setOnClickListener(this);

		twitterLinkButton = (Button) findViewById(ResourceIds.getViewId("twitterLinkButton"));
		twitterLinkButton.setOnClickListener(this);
	}
}
