/*
 * Checks the home screen's thumbnail grid and buttons against AppPrefs. setUp leaves exactly two
 * thumbnails in the thumbnail folder and builds the screen. The tests then click through and read
 * back what each click stored in AppPrefs and which screen it started.
 */
package com.bravebex.boothcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.app.activities.mInfosActivity;
import com.bravebex.app.activities.mInputChoiceActivity;
import com.bravebex.app.activities.mResultActivity;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.baldbooth.R;
import com.bravebex.boothcore.model.Photo;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.ImageLoader;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private Activity home;

	@Before
	public void setUp() throws Exception {
		// Thumbnails left by other tests would add grid cells and break the count of two.
		File[] old = new File(BoothConstants.thumbsDir).listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		Bitmap thumb = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		// The part of the name before the suffix becomes the stored image name, and _r or _o
		// decides the render state, as the grid test checks.
		ImageLoader.saveBitmap(thumb, BoothConstants.thumbsDir, "1000_r.jpg", Bitmap.CompressFormat.JPEG, 90);
		ImageLoader.saveBitmap(thumb, BoothConstants.thumbsDir, "2000_o.jpg", Bitmap.CompressFormat.JPEG, 90);
		home = Robolectric.buildActivity(mHomeActivity.class).setup().get();
		// Idling runs whatever the screen posted during setup before the tests read the grid.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gridShowsThumbnailsAndTapOpensResult() {
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		assertEquals(2, grid.getChildCount());
		String[] ids = { "1000", "2000" };
		String[] states = { "rendered", "original" };
		for (int i = 0; i < 2; i++) {
			View cell = grid.getChildAt(i);
			// Each cell's tag is the Photo behind it, and that Photo's bitmap must already be
			// loaded.
			assertNotNull(((Photo) cell.getTag()).getBitmap());
			// Clicking a cell stores that picture's name and state and opens the result screen.
			cell.performClick();
			assertEquals(mResultActivity.class.getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertEquals(ids[i], AppPrefs.getInstance(context).getImageName());
			assertEquals(states[i], AppPrefs.getInstance(context).getRenderState());
		}
	}

	@Test
	public void buttonsOpenInputChoiceAndInfos() {
		home.findViewById(R.id.startButton).performClick();
		assertEquals(mInputChoiceActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Pressing start counts one use in AppPrefs.
		assertEquals(1, AppPrefs.getInstance(context).getUseCount());
		home.findViewById(R.id.infosButton).performClick();
		assertEquals(mInfosActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void interstitialShowsAtMostOnce() {
		// With an ad flagged as due, building home is expected to clear the flag, so the ad cannot
		// show twice.
		AppPrefs.getInstance(context).setShowAd(true);
		Robolectric.buildActivity(mHomeActivity.class).setup();
		assertFalse(AppPrefs.getInstance(context).shouldShowAd());
	}
}
