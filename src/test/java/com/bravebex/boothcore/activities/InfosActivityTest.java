/*
 * Builds the information screen once and checks, in turn, its version text, the credits dialog and
 * the two link buttons.
 */
package com.bravebex.boothcore.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravebex.app.activities.mInfosActivity;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.baldbooth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfosActivityTest {

	@Test
	public void showsVersionCreditsAndSocialLinks() throws Exception {
		Activity infos = Robolectric.buildActivity(mInfosActivity.class).setup().get();
		assertEquals("v1.0", ((TextView) infos.findViewById(R.id.version)).getText().toString());

		infos.getAssets().open("copyrights.html").close();
		infos.findViewById(R.id.creditsButton).performClick();
		// The credits dialog's content view is a WebView, and it must have loaded that asset.
		WebView credits = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("file:///android_asset/copyrights.html", shadowOf(credits).getLastLoadedUrl());

		int[] buttons = { R.id.facebookLinkButton, R.id.twitterLinkButton };
		String[] urls = { BoothConstants.getFacebookUrl(), BoothConstants.getTwitterUrl() };
		for (int i = 0; i < 2; i++) {
			// Each link button is expected to start an ACTION_VIEW intent on the URL that
			// BoothConstants gives for it.
			infos.findViewById(buttons[i]).performClick();
			Intent view = shadowOf(infos).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}
	}
}
