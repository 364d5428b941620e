/*
 * Drives the result screen on one prepared picture under Robolectric: a shake that swaps the
 * rendered image for the original, then save, share and delete, a share copy that cannot be
 * written, and where the back key leads depending on the stored ads. writeImage rebuilds the files
 * and AppPrefs entries before every test, so each test starts in the rendered state. The back and
 * assertHome helpers check three things about each back press: it clears the stored image name, it
 * starts exactly one screen, and it opens home with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.bravebex.app.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.baldbooth.R;
import com.bravebex.boothcore.activities.AdsActivity;
import com.bravebex.boothcore.activities.ResultActivity;
import com.bravebex.boothcore.utils.AdDatabase;
import com.bravebex.boothcore.utils.AdState;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.ImageDimensions;
import com.bravebex.boothcore.utils.ImageLoader;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
	/**
	 * Image name shared by every file the tests write; the suffixes _r, _o and _s are appended to
	 * it.
	 */
	static final String ID = "1700000000000";
	private final Context context = RuntimeEnvironment.getApplication();
	private final AppPrefs prefs = AppPrefs.getInstance(context);

	/** The four files of image ID, 450 x 800 (rendered red, original blue), named in AppPrefs. */
	static void writeImage() throws Exception {
		// baseDir is emptied as well, so the save check can only pass on a copy written by this
		// run.
		for (String dir : new String[] { BoothConstants.filesDir, BoothConstants.thumbsDir, BoothConstants.baseDir }) {
			File[] old = new File(dir).listFiles();
			for (int i = 0; old != null && i < old.length; i++) old[i].delete();
		}
		// 450 x 800 is the size from which the share copy's expected 337 x 600 is worked out.
		Bitmap picture = Bitmap.createBitmap(450, 800, Bitmap.Config.ARGB_8888);
		for (String kind : new String[] { "_r.jpg", "_o.jpg" }) {
			picture.eraseColor(kind.equals("_r.jpg") ? Color.RED : Color.BLUE);
			// Each colour is written to both the full-size and the thumbnail folder, so delete has
			// four files to remove.
			ImageLoader.saveBitmap(picture, BoothConstants.filesDir, ID + kind, Bitmap.CompressFormat.JPEG, 90);
			ImageLoader.saveBitmap(picture, BoothConstants.thumbsDir, ID + kind, Bitmap.CompressFormat.JPEG, 90);
		}
		AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
		prefs.setImageName(ID);
		prefs.setRenderState("rendered");
	}

	@Before
	public void setUp() throws Exception {
		writeImage();
	}

	@Test
	public void showsShakesSavesSharesAndDeletes() throws Exception {
		// setup() runs the activity through create, start and resume, so the image is already
		// shown at the first assertion.
		mResultActivity activity = Robolectric.buildActivity(mResultActivity.class).setup().get();
		ImageView main = activity.findViewById(R.id.mainImageView);
		shake(activity); // not armed before ResultDelayTimer ends
		assertTrue(showsRed(main));
		// Advancing the main looper's clock by a second runs the delayed task that arms the shake.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		shake(activity);
		assertFalse(showsRed(main));
		assertEquals("original", prefs.getRenderState());
		shake(activity); // one swap per arming
		assertFalse(showsRed(main));

		// With the state now "original", saving is expected to put the _o file into baseDir.
		activity.findViewById(R.id.saveButton).performClick();
		answerYes();
		assertTrue(new File(BoothConstants.baseDir + ID + "_o.jpg").isFile());

		activity.findViewById(R.id.shareButton).performClick();
		// The share button starts a chooser, and the share intent itself sits inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(BoothConstants.filesDir + ID + "_s.jpg", stream.getPath());
		ImageDimensions copy = ImageLoader.getDimensions(stream.getPath());
		// The copy is 600 high, so its width is 450 * 600 / 800 = 337.5, and the expected 337
		// drops the half.
		assertEquals(337 + "x600", copy.width + "x" + copy.height);

		// Delete asks first as well; answerYes clicks the positive button and runs the work it
		// posts.
		activity.findViewById(R.id.deleteButton).performClick();
		answerYes();
		for (String path : new String[] { BoothConstants.filesDir + ID + "_r.jpg", BoothConstants.filesDir + ID + "_o.jpg",
				BoothConstants.thumbsDir + ID + "_r.jpg", BoothConstants.thumbsDir + ID + "_o.jpg" }) {
			assertFalse(path, new File(path).exists());
		}
		assertHome(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aShareCopyThatCannotBeWrittenShowsTheError() {
		assertTrue(new File(BoothConstants.filesDir + ID + "_s.jpg").mkdir()); // stands where the copy goes
		mResultActivity activity = Robolectric.buildActivity(mResultActivity.class).setup().get();
		activity.findViewById(R.id.shareButton).performClick();
		// The write failure surfaces as an alert with the write error string, and no chooser is
		// started.
		assertEquals(context.getString(R.string.error_write_sd_card), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backOpensTheDueAdOrGoesHome() {
		// The core ResultActivity is checked too: with no ads stored, both screens go straight
		// home and leave no ad due.
		assertHome(back(ResultActivity.class));
		assertHome(back());
		assertFalse(prefs.shouldShowAd());

		// A stored ad of this type turns the back press into opening AdsActivity, which loads the
		// ad's image_url in a WebView.
		addAd("ad1", "fullscreen-ban");
		assertEquals(AdsActivity.class.getName(), back().getComponent().getClassName());
		AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
		WebView adView = (WebView) ((ViewGroup) ads.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///ad1.png", shadowOf(adView).getLastLoadedUrl());
		// Once the ad screen is shown, the stored AdState type reads 0.
		assertEquals(0, AdState.getType(context));
		ads.onBackPressed();
		assertHome(shadowOf(ads).getNextStartedActivity());

		// An ad of this other type does not open AdsActivity on back: home opens instead, the type
		// stays 0 and shouldShowAd turns true.
		addAd("ad2", "admob-interstitial");
		assertHome(back());
		assertEquals(0, AdState.getType(context));
		assertTrue(prefs.shouldShowAd());
	}

	private Intent back() {
		return back(mResultActivity.class);
	}

	private Intent back(Class<? extends Activity> screen) {
		// The name is set again before every press because each back press is expected to clear
		// it.
		prefs.setImageName(ID);
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		// Android acts on the back key's up event only after it has seen the down, so both are
		// sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(prefs.getImageName());
		Intent next = shadowOf(activity).getNextStartedActivity();
		// A second started activity would mean that one back press opened two screens.
		assertNull("one screen per back", shadowOf(activity).getNextStartedActivity());
		return next;
	}

	private void addAd(String id, String type) {
		ContentValues ad = new ContentValues();
		ad.put("id", id);
		ad.put("type", type);
		ad.put("image_url", "file:///" + id + ".png");
		// replaceAds swaps whatever ads are stored for this single row.
		new AdDatabase(context).replaceAds(Collections.singletonList(ad));
	}

	private static void assertHome(Intent intent) {
		assertEquals(mHomeActivity.class.getName(), intent.getComponent().getClassName());
		// Masking with the flag tests only that CLEAR_TOP is set, whatever other flags the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/** A jump of the accelerometer's magnitude from rest (9.8) to 19.8, then back. */
	private static void shake(mResultActivity activity) {
		// Only z is non-zero, so each event's magnitude equals z: the jump past rest and the
		// return together make one shake.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		for (float z : new float[] { 19.8f, 9.8f }) {
			activity.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] { 0, 0, z }).build());
		}
	}

	private static void answerYes() {
		// idle() runs the work posted by the dialog click before the test looks at files.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static boolean showsRed(ImageView view) {
		// (225, 400) is the image centre; the thresholds allow for JPEG colour error while still
		// telling red from blue.
		int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(225, 400);
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}
}
