/*
 * Runs the marker placement screen against a draw thread that the test starts and stops itself by
 * calling the surface callbacks. Touches are sent to the view from the test thread and repeated
 * until the draw thread's state shows their effect. Mode changes then lead step by step to the
 * alignment check, whose outcome on the UI thread is polled by idling the main looper. The face
 * image, the eye points and the resulting marker positions pass through the BoothState dimensions
 * that the test shares with the activity.
 */
package com.bravebex.appclass;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.bravebex.app.activities.mComputeActivity;
import com.bravebex.app.activities.mPlaceMarkersActivity;
import com.bravebex.boothcore.model.Dimensions;
import com.bravebex.boothcore.model.PositionedBitmap;
import com.bravebex.boothcore.utils.BoothState;
import com.bravebex.boothcore.utils.ImageLoader;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** Markers placed through touches on the draw thread, then the alignment check. */
@RunWith(RobolectricTestRunner.class)
public class PlaceMarkersTest {

	/**
	 * Centre and colour of a dark rectangle drawn on the face, which is the target of the brow
	 * test.
	 */
	private static final int BROW_X = 110, BROW_Y = 99, BROW_COLOR = Color.rgb(40, 20, 10);

	private final Dimensions dims = BoothState.getInstance(RuntimeEnvironment.getApplication()).getDimensions();
	private mPlaceMarkersActivity activity;
	private mFaceMarkersView view;

	@Before
	public void setUp() throws Exception {
		DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// The face image is the screen's size in pixels and is saved where the activity reads its
		// start image.
		Bitmap face = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.rgb(210, 160, 130));
		Paint brow = new Paint();
		brow.setColor(BROW_COLOR);
		// The brow rectangle spans 40 x 8 pixels around (110, 99).
		new Canvas(face).drawRect(BROW_X - 20, BROW_Y - 4, BROW_X + 20, BROW_Y + 4, brow);
		ImageLoader.saveBitmap(face, BoothConstants.tempDir, BoothConstants.getStartImageName(), Bitmap.CompressFormat.PNG, 100);
		// Eye points must be stored before the activity is built, and the first test checks that
		// they come back unchanged.
		dims.setLeftEye(new Point(110, 150));
		dims.setRightEye(new Point(190, 150));
		activity = Robolectric.buildActivity(mPlaceMarkersActivity.class).setup().get();
		view = (mFaceMarkersView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The fake holder never creates a surface by itself; calling surfaceCreated on every
		// callback is what starts the view's drawing.
		for (SurfaceHolder.Callback c : holder().getCallbacks()) {
			c.surfaceCreated(holder());
		}
	}

	@After
	public void stopDrawThread() {
		for (SurfaceHolder.Callback c : holder().getCallbacks()) {
			// surfaceDestroyed ends the draw thread so that it does not outlive the test.
			c.surfaceDestroyed(holder());
		}
	}

	private ShadowSurfaceView.FakeSurfaceHolder holder() {
		return (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
	}

	/** Touches until the draw thread shows the effect; a touch handed over while the last is being taken may be dropped. */
	private void touch(int action, int x, int y, BooleanSupplier done) throws InterruptedException {
		// Up to 500 polls of 10 ms each, about five seconds; the touch is resent every 50 polls,
		// half a second apart, in case the draw thread dropped it.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			if (i % 50 == 0) {
				view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
			}
			Thread.sleep(10);
		}
		// Checked again after the loop so that a timeout fails here rather than later.
		assertTrue(done.getAsBoolean());
	}

	private void pressContinue(int nextMode) throws InterruptedException {
		// The start button's centre is pressed until the view's mode reaches nextMode, so each
		// call advances exactly one step.
		touch(ACTION_DOWN, view.startButton.getCenterX(), view.startButton.getCenterY(), () -> view.mode == nextMode);
	}

	/** Ears placed, the left ear dragged by (dx, dy), then continue to the end: the check runs on the UI thread. */
	private <T> T placeMarkers(int dx, int dy, Supplier<T> outcome) throws InterruptedException {
		pressContinue(2);
		PositionedBitmap ear = view.leftEar;
		int x = ear.getX(), y = ear.getY();
		// Pressing 5 and 7 pixels inside the ear's position selects it; the move keeps that
		// offset, so the ear ends exactly dx, dy from where it started.
		touch(ACTION_DOWN, x + 5, y + 7, () -> view.selectedMarker == ear);
		touch(ACTION_MOVE, x + 5 + dx, y + 7 + dy, () -> ear.getY() == y + dy);
		pressContinue(3);
		// Modes 3 and 4 pass without moves, and reaching 4 starts the check.
		pressContinue(4);
		for (int i = 0; i < 500; i++) {
			// The check posts its result to the main looper, so the looper is idled before each
			// look for an outcome.
			shadowOf(Looper.getMainLooper()).idle();
			T result = outcome.get();
			if (result != null) {
				return result;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no outcome of the alignment check");
	}

	@Test
	public void wellPlacedMarkersAreSavedAndComputeOpens() throws Exception {
		// A nudge of 6 pixels up and left keeps the ears within what the check accepts.
		Intent next = placeMarkers(-6, -6, shadowOf(activity)::getNextStartedActivity);
		assertEquals(mComputeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(new Point(110, 150), dims.getLeftEyePosition());
		assertEquals(new Point(190, 150), dims.getRightEyePosition());
		Point left = dims.getLeftEarPosition();
		assertEquals(new Point(view.leftEar.getX(), view.leftEar.getY()), left);
		// the right ear followed onto the eye axis
		assertEquals(new Point(view.rightEar.getX(), left.y), dims.getRightEarPosition());
		assertEquals(new Point(view.leftBrow.getX(), view.leftBrow.getY()), dims.getLeftBrowPosition());
		assertEquals(new Point(view.rightBrow.getX(), view.rightBrow.getY()), dims.getRightBrowPosition());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void earsFarTooHighShowAnAlertWhoseButtonsCloseOrRetry() throws Exception {
		// Lifted 100 pixels, the ears bring an alert mentioning "too high", and no next screen
		// starts.
		AlertDialog alert = placeMarkers(0, -100, ShadowAlertDialog::getLatestAlertDialog);
		assertTrue(shadowOf(alert).getMessage().toString().contains("too high"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The negative button finishes the activity without starting anything; the positive button
		// then starts the marker screen again.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mPlaceMarkersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBrowDraggedOntoTheDrawnBrowShowsItInTheLoupeCentre() throws Exception {
		pressContinue(2);
		pressContinue(3);
		PositionedBitmap brow = view.leftBrow;
		// The brow is pressed 3 pixels inside its position, and the move to BROW_X + 3, BROW_Y + 3
		// keeps that offset, so the brow lands on (BROW_X, BROW_Y).
		touch(ACTION_DOWN, brow.getX() + 3, brow.getY() + 3, () -> view.selectedMarker == brow);
		// markerX is awaited as well, because it is set along with the move, half the overlay
		// width left of the brow.
		touch(ACTION_MOVE, BROW_X + 3, BROW_Y + 3, () -> brow.getY() == BROW_Y && view.markerX == BROW_X - view.mouthOverlayWidth / 2);
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// The frame is drawn on the test thread into an offscreen bitmap while the holder's
		// monitor is held.
		synchronized (view.getHolder()) {
			view.onDraw(new Canvas(screen));
		}
		// the brow beside the marker drawn at the loupe's centre
		assertEquals(BROW_COLOR, screen.getPixel(view.markerX + view.mouthOverlayWidth / 2 - 18, view.markerY + view.mouthOverlayHeight / 2));
	}
}
