/*
 * Covers the input choice screen's gallery path: choosing a picture, loading it off the main
 * thread, finding a face and cropping it to start.png before the marker screen opens. Pictures are
 * drawn in code with known eye positions, so the stored eye points and the pixels under them can
 * be checked exactly. CameraTest reuses the static helpers picture, await, pick and
 * assertUprightFaceCropped. Before each test, START is deleted and the eye points are reset, so
 * nothing from an earlier run can satisfy the checks.
 */
package com.bravebex.boothcore.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;

import com.bravebex.app.activities.mInputChoiceActivity;
import com.bravebex.app.activities.mPlaceMarkersActivity;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.baldbooth.R;
import com.bravebex.boothcore.model.Dimensions;
import com.bravebex.boothcore.utils.BoothState;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/** A picked picture is face-cropped to start.png, or falls back when no face is found. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp")
public class PickPhotoTest {

	/**
	 * Where the face crop is written; the test asserting it is absent relies on clean() deleting
	 * it first.
	 */
	static final File START = new File(BoothConstants.tempDir, "start.png");
	final Context context = RuntimeEnvironment.getApplication();
	Dimensions dims;

	@Before
	public void clean() {
		START.delete();
		dims = BoothState.getInstance(context).getDimensions();
		// Eye points are zeroed so that a stale value cannot pass assertNear.
		dims.setLeftEye(new Point());
		dims.setRightEye(new Point());
	}

	/** An 800x1000 JPEG: light background, and with a face: skin oval, dark eyes centred at (340,400) and (460,400). */
	static File picture(File file, boolean face) throws Exception {
		return picture(file, face, 0);
	}

	/** That picture as a camera sensor stores it: its pixels turned back by degrees, the clockwise turn that shows it upright. */
	static File picture(File file, boolean face, int degrees) throws Exception {
		Bitmap b = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.rgb(235, 235, 230));
		if (face) {
			Paint p = new Paint();
			p.setColor(Color.rgb(225, 185, 155));
			c.drawOval(new RectF(200, 150, 600, 850), p);
			p.setColor(Color.rgb(40, 30, 30));
			// Each eye is an 80 x 48 oval.
			c.drawOval(new RectF(300, 376, 380, 424), p);
			c.drawOval(new RectF(420, 376, 500, 424), p);
		}
		Matrix turn = new Matrix();
		// Turning by -degrees undoes the clockwise turn of degrees: with 90, the 800 x 1000
		// picture is stored 1000 wide and 800 high.
		turn.postRotate(-degrees);
		b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), turn, true);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Idles the main looper until done holds (AsyncTask work runs on a real thread). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The deadline is 20 seconds; sleeping between polls gives the worker thread time to post
		// its result, which idle() then runs.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Clicks choose on the screen and answers the picker with resultCode and uri. */
	static void pick(Activity a, int resultCode, Uri uri) {
		a.findViewById(R.id.chooseButton).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		// The result is handed to the activity as though the picker had returned it; with a null
		// uri the intent simply carries no data.
		shadowOf(a).receiveResult(request, resultCode, new Intent().setData(uri));
	}

	static void assertMarkersScreenStarted(Activity a) {
		assertEquals(mPlaceMarkersActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Bitmap start = BitmapFactory.decodeFile(START.getPath());
		// 320 x 470 is the screen size set by the qualifiers, taken as pixels at Robolectric's
		// default density.
		assertEquals(320, start.getWidth());
		assertEquals(470, start.getHeight());
	}

	static void assertNear(int x, int y, Point p) {
		// Five pixels either way allow for sampling and rounding in the crop.
		assertTrue(p.toString(), Math.abs(p.x - x) <= 5 && Math.abs(p.y - y) <= 5);
	}

	/** The markers screen opened on an upright start image, with the stored eye points on its eyes. */
	static void assertUprightFaceCropped(Activity a, Dimensions dims) {
		assertMarkersScreenStarted(a);
		// Sampled by 2 (800 > 2*320): eyes (170,200),(230,200), 60 apart. Crop 4*60 wide at the
		// screen's shape (240x352) from (200-120, 200+30-176) = (80,54), scaled by 4/3.
		assertNear(120, 194, dims.getLeftEyePosition());
		assertNear(200, 194, dims.getRightEyePosition());
		Bitmap start = BitmapFactory.decodeFile(START.getPath());
		for (Point eye : new Point[] { dims.getLeftEyePosition(), dims.getRightEyePosition() }) {
			// A red value below 100 tells an eye pixel (red 40) apart from skin (red 225).
			assertTrue(Color.red(start.getPixel(eye.x, eye.y)) < 100);
		}
	}

	/** Registers a gallery provider at authority that answers every query with one row: value in column. */
	static void gallery(String authority, String column, String value) {
		ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
			public boolean onCreate() { return true; }
			// Projection, selection and sort order are all ignored.
			public Cursor query(Uri u, String[] columns, String s, String[] args, String o) {
				MatrixCursor cursor = new MatrixCursor(new String[] { column });
				cursor.addRow(new Object[] { value });
				return cursor;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] args) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] args) { return 0; }
		});
	}

	@Test
	public void pickedFaceStoredSidewaysIsTurnedUprightAndCropped() throws Exception {
		// Stored the way phone cameras store it: pixels on their side, EXIF orientation 6.
		File photo = picture(new File(context.getCacheDir(), "my face.jpg"), true, 90);
		// EXIF orientation 6 tells the loader to turn the picture 90 degrees clockwise, which
		// undoes the turn that picture() applied.
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		InputChoiceActivity a = Robolectric.setupActivity(mInputChoiceActivity.class);
		pick(a, Activity.RESULT_OK, Uri.fromFile(photo));
		// The progress dialog is already showing right after the pick, so the load runs
		// asynchronously.
		assertTrue(a.progressDialog.isShowing());
		await(() -> !a.progressDialog.isShowing());
		assertUprightFaceCropped(a, dims);
	}

	@Test
	public void noFaceOffersCentreCropWithDefaultPoints() throws Exception {
		// A gallery content:// uri, resolved through the MediaStore DATA column.
		String path = picture(new File(context.getCacheDir(), "blank.jpg"), false).getPath();
		// The provider answers with the file's path in the DATA column, which is how the content
		// uri is turned into a file.
		gallery("media.test", MediaStore.Images.Media.DATA, path);
		InputChoiceActivity a = Robolectric.setupActivity(mInputChoiceActivity.class);
		pick(a, Activity.RESULT_OK, Uri.parse("content://media.test/images/1"));
		await(() -> !a.progressDialog.isShowing());

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.no_faces_detected_description), shadowOf(alert).getMessage());
		// Nothing starts until the user accepts the fallback.
		assertNull(shadowOf(a).getNextStartedActivity());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertMarkersScreenStarted(a);
		// Eyes a fifth of the width apart on the line at a third of the height.
		assertEquals(new Point(128, 156), dims.getLeftEyePosition());
		assertEquals(new Point(192, 156), dims.getRightEyePosition());
	}

	@Test
	public void cancelledPickChangesNothingAndUnreadableFileShowsReadError() throws Exception {
		InputChoiceActivity a = Robolectric.setupActivity(mInputChoiceActivity.class);
		pick(a, Activity.RESULT_CANCELED, null);
		// A cancelled pick never starts loading, so neither the dialog nor the path is set.
		assertNull(a.progressDialog);
		assertNull(a.imagePath);

		File junk = new File(context.getCacheDir(), "junk.jpg");
		// Three bytes are not an image, so decoding fails and the read error is shown.
		Files.write(junk.toPath(), new byte[] { 1, 2, 3 });
		pick(a, Activity.RESULT_OK, Uri.fromFile(junk));
		await(() -> !a.progressDialog.isShowing());
		assertEquals(context.getString(R.string.error_read_sd_card),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
		// A failed load writes no start image.
		assertFalse(START.exists());

		// a provider that gives no file path
		AlertDialog unreadable = ShadowAlertDialog.getLatestAlertDialog();
		// This provider offers only a display name, so no file path can be found.
		gallery("documents.test", "_display_name", "face.jpg");
		pick(a, Activity.RESULT_OK, Uri.parse("content://documents.test/document/1"));
		await(() -> !a.progressDialog.isShowing());
		// assertNotSame proves that a new alert was shown, not the one left from the junk file.
		assertNotSame(unreadable, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(context.getString(R.string.error_read_sd_card),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
