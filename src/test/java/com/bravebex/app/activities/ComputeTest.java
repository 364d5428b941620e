/*
 * Robolectric tests of the compute screen. setUp clears the app folders, draws a made-up face the
 * size of the display, saves it as the start image, fills the shared Dimensions with matching
 * points and resets the preferences. Each test builds mComputeActivity, whose render runs on
 * AsyncTask's serial executor. finishTask waits for the render and drains the main looper so its
 * result reaches the activity. The tests then check the saved files and pixels, a storage failure,
 * and a pause during the render.
 */
package com.bravebex.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.boothcore.model.Dimensions;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.BoothState;
import com.bravebex.boothcore.utils.ImageLoader;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The bald render of a made-up face, from the compute screen to the result screen. */
@RunWith(RobolectricTestRunner.class)
public class ComputeTest {

	/**
	 * The row of both eyes. The eye, brow and ear points, and the crop arithmetic in the first
	 * test, all derive from it.
	 */
	private static final int EYE_Y = 200;
	/**
	 * The face's fill colour, which the bald head in the render must match within 20 on each
	 * channel.
	 */
	private static final int SKIN = Color.rgb(168, 116, 84);

	@Before
	public void setUp() throws Exception {
		// Files go before their folder because File.delete removes only empty directories. A
		// missing folder makes listFiles return null, which the loop guard handles.
		for (String dir : new String[] {BoothConstants.filesDir, BoothConstants.thumbsDir}) {
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			new File(dir).delete();
		}
		DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// Sized to the emulated display; the first test relies on this to work out how many rows
		// the crop removed.
		Bitmap face = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(face);
		canvas.drawColor(Color.rgb(170, 190, 210));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(60, 40, 25)); // hair
		// The hair oval covers rows 70 to 260, around and above the eyes, where the render's
		// changes are checked.
		canvas.drawOval(65, 70, 255, 260, paint);
		paint.setColor(SKIN); // dark skin, far from the lightest level's art
		// The skin oval starts at row 140, just under the hair. The head pixel checked 60 rows
		// above the eyes is therefore hair in the original and must become skin-coloured in the
		// render.
		canvas.drawOval(80, 140, 240, 340, paint);
		paint.setColor(Color.rgb(30, 30, 30));
		// The eyes at x 125 and 195 and the mouth bar at rows 290 to 296 match the Dimensions
		// points set below.
		canvas.drawCircle(125, EYE_Y, 8, paint);
		canvas.drawCircle(195, EYE_Y, 8, paint);
		canvas.drawRect(140, 290, 180, 296, paint);
		// PNG is lossless, so the start image keeps exactly the drawn colours. saveBitmap also
		// makes tempDir when it is missing.
		ImageLoader.saveBitmap(face, BoothConstants.tempDir, BoothConstants.getStartImageName(), Bitmap.CompressFormat.PNG, 100);
		// The same object the compute screen reads, because BoothState is a singleton.
		Dimensions d = BoothState.getInstance(RuntimeEnvironment.getApplication()).getDimensions();
		d.setLeftEye(new Point(125, EYE_Y));
		d.setRightEye(new Point(195, EYE_Y));
		d.setLeftBrow(new Point(125, EYE_Y - 18));
		d.setRightBrow(new Point(195, EYE_Y - 18));
		d.setNose(new Point(160, 250));
		d.setMouth(new Point(160, 292));
		d.setLeftEar(new Point(80, EYE_Y + 15));
		d.setRightEar(new Point(240, EYE_Y + 15));
		AppPrefs.getInstance(RuntimeEnvironment.getApplication()).reset();
	}

	/** Waits for the compute task (AsyncTask's serial executor runs it first), then delivers its result. */
	private static void finishTask() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// When this marker task runs, every task queued on the serial executor before it has
		// finished. The 60-second bound turns a hang into a failure.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(60, TimeUnit.SECONDS));
		// Idling the main looper runs what the finished task posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Mean channel difference over the rows [top, bottom). */
	private static double difference(Bitmap a, Bitmap b, int top, int bottom) {
		long sum = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				int p = a.getPixel(x, y), q = b.getPixel(x, y);
				sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
			}
		}
		// Divides by three channels times the pixels covered. A 320-wide band of 10 rows averages
		// over 9600 values, so the result lies between 0 and 255.
		return sum / (3.0 * a.getWidth() * (bottom - top));
	}

	@Test
	public void renderSavesBothPicturesAndOpensTheResult() throws Exception {
		// setup takes the activity through creation to the resumed, visible state, which starts
		// the render.
		mComputeActivity activity = Robolectric.buildActivity(mComputeActivity.class).setup().get();
		finishTask();
		assertEquals(mResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		AppPrefs prefs = AppPrefs.getInstance(activity);
		assertEquals("rendered", prefs.getRenderState());
		String id = prefs.getImageName();
		// The rendered full-size file is not listed because loadBitmap below throws if it is
		// missing.
		for (String name : new String[] {BoothConstants.filesDir + id + "_o.jpg", BoothConstants.thumbsDir + id + "_r.jpg", BoothConstants.thumbsDir + id + "_o.jpg"}) {
			assertTrue(name, new File(name).isFile());
		}
		Bitmap rendered = ImageLoader.loadBitmap(BoothConstants.filesDir + id + "_r.jpg", 0);
		Bitmap original = ImageLoader.loadBitmap(BoothConstants.filesDir + id + "_o.jpg", 0);
		// the crop keeps the bottom edge of the screen
		int eyeRow = EYE_Y - (RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels - original.getHeight());
		// Above the eyes, less a 20-row margin, the mean difference must exceed 20, which shows
		// that the hair area changed.
		assertTrue(difference(rendered, original, 0, eyeRow - 20) > 20);
		// the bald head takes the skin's tone
		int head = rendered.getPixel(160, eyeRow - 60);
		assertEquals(Color.red(SKIN), Color.red(head), 20);
		assertEquals(Color.green(SKIN), Color.green(head), 20);
		assertEquals(Color.blue(SKIN), Color.blue(head), 20);
		// The bottom 60 rows, below the face, must stay almost the same; a mean under 5 allows for
		// small encoding differences between the two files.
		assertTrue(difference(rendered, original, original.getHeight() - 60, original.getHeight()) < 5);
	}

	@Test
	public void aRenderThatCannotBeStoredLeavesNoEarlierResultNamed() throws Exception {
		// A plain file where the folder should be makes any attempt to make that folder fail, so
		// the render cannot be stored.
		assertTrue(new File(BoothConstants.filesDir).createNewFile()); // no folder can be made there
		AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
		// A name is set beforehand so the test can see it cleared to null, not merely never set.
		prefs.setImageName("1700000000000");
		Robolectric.buildActivity(mComputeActivity.class).setup();
		finishTask();
		assertNull(prefs.getImageName());
	}

	@Test
	public void pausingAfterTheRenderBeganOpensItsResultOnceOnResume() throws Exception {
		ActivityController<mComputeActivity> controller;
		// holds the render at its first BoothState lookup, just after its first sorry picture
		synchronized (BoothState.class) {
			controller = Robolectric.buildActivity(mComputeActivity.class).setup();
			// The main looper is idled while waiting so that the updates the render posts, which
			// raise sorryCounter, get delivered.
			while (controller.get().sorryCounter < 2) {
				Thread.sleep(1);
				shadowOf(Looper.getMainLooper()).idle();
			}
			controller.pause();
		}
		// Leaving the block releases the lock, and the render then finishes while the activity is
		// paused.
		finishTask();
		// Nothing may be opened while the activity is paused.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		controller.resume();
		finishTask();
		assertEquals(mResultActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		// Exactly one rendered file must exist, so resuming delivered the earlier render instead
		// of starting a second one.
		assertEquals(1, new File(BoothConstants.filesDir).list((dir, name) -> name.endsWith("_r.jpg")).length);
	}
}
