/*
 * Walks the capture path through two screens. The input choice screen starts the camera screen,
 * which is built in landscape with its preview surface created by hand. Its result is fed back to
 * the input choice screen once the test has turned the display upright again. Camera infos
 * registered in setUp give the back and front sensors their orientations, and the JPEG that a
 * capture returns is chosen through the system property named by ShadowJpegCamera.JPEG_PROPERTY.
 * The shared checks in PickPhotoTest then confirm that the face ends up upright and cropped.
 */
package com.bravebex.boothcore.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bravebex.app.activities.mCameraActivity;
import com.bravebex.app.activities.mInputChoiceActivity;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.baldbooth.R;
import com.bravebex.boothcore.utils.BoothState;
import com.bravebex.stubs.ShadowJpegCamera;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

/**
 * Capture, retake, accept on the camera screen, and the picture back on the input choice
 * screen. The phone is held upright: the camera screen is in landscape, and each sensor hands over
 * the scene turned by its orientation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp")
public class CameraTest {

	/**
	 * The path where the camera screen is expected to store a capture; it is deleted first so that
	 * the byte comparison sees this run's file.
	 */
	private final File saved = new File(BoothConstants.tempDir, "camera.png");
	private InputChoiceActivity input;
	private Intent request;

	@Before
	public void setUp() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		// Orientations 90 and 270 match the turns each test passes to frame().
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		saved.delete();
		PickPhotoTest.START.delete();
	}

	@After
	public void clearPictureSetting() {
		// Cleared so that a frame set here does not leak into other tests.
		System.clearProperty(ShadowJpegCamera.JPEG_PROPERTY);
	}

	/** Opens the camera screen from the input choice screen, in landscape, with its preview running. */
	private CameraActivity openCamera() throws Exception {
		input = Robolectric.setupActivity(mInputChoiceActivity.class);
		input.findViewById(R.id.cameraButton).performClick();
		request = shadowOf(input).getNextStartedActivity();
		// The camera screen is built only after the switch to landscape and rotation 90, and its
		// manifest entry must demand landscape.
		RuntimeEnvironment.setQualifiers("+land");
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		CameraActivity cam = Robolectric.buildActivity(mCameraActivity.class, request).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, cam.getPackageManager().getActivityInfo(cam.getComponentName(), 0).screenOrientation);
		// The system would now create the preview surface.
		SurfaceView preview = (SurfaceView) ((ViewGroup) cam.findViewById(R.id.previewLayout)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
			// surfaceChanged with 640 x 480 gives the preview a landscape size, as the system
			// would.
			callback.surfaceChanged(preview.getHolder(), 0, 640, 480);
		}
		return cam;
	}

	/** Sets the sensor's frame: the face picture turned back by the camera's orientation. */
	private File frame(int orientation) throws Exception {
		File jpeg = PickPhotoTest.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg"), true, orientation);
		// The file is left in place for the capture to read; the property holds its path.
		System.setProperty(ShadowJpegCamera.JPEG_PROPERTY, jpeg.getPath());
		return jpeg;
	}

	/** Accepts the picture, returns to the upright input choice screen and checks the face crop. */
	private void acceptAndCheckUprightCrop(CameraActivity cam) throws Exception {
		cam.findViewById(R.id.acceptButton).performClick();
		PickPhotoTest.await(cam::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		// Portrait and rotation 0 are restored before the input screen handles the result, so the
		// crop is judged upright.
		RuntimeEnvironment.setQualifiers("+port");
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		shadowOf(input).receiveResult(request, Activity.RESULT_OK, shadowOf(cam).getResultIntent());
		// The face crop runs off the main thread, so await idles until the progress dialog closes.
		PickPhotoTest.await(() -> !input.progressDialog.isShowing());
		PickPhotoTest.assertUprightFaceCropped(input, BoothState.getInstance(input).getDimensions());
	}

	@Test
	public void backCameraCaptureRetakeAcceptGivesAnUprightFaceCrop() throws Exception {
		File jpeg = frame(90);
		CameraActivity cam = openCamera();
		cam.captureButton.performClick();
		assertEquals(View.VISIBLE, cam.acceptLayout.getVisibility());
		assertEquals(View.INVISIBLE, cam.captureButton.getVisibility());
		// The stored capture must be byte for byte the JPEG that was handed over, with no
		// re-encoding.
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(saved.toPath()));

		// Retake brings back the capture button and hides the accept controls.
		cam.findViewById(R.id.retakeButton).performClick();
		assertEquals(View.VISIBLE, cam.captureButton.getVisibility());
		assertEquals(View.INVISIBLE, cam.acceptLayout.getVisibility());

		cam.captureButton.performClick();
		acceptAndCheckUprightCrop(cam);
	}

	@Test
	public void frontCameraAfterSwitchGivesAnUprightFaceCrop() throws Exception {
		frame(270);
		CameraActivity cam = openCamera();
		// switchButton moves to camera 1, the front sensor with orientation 270, which matches
		// frame(270).
		cam.switchButton.performClick();
		cam.captureButton.performClick();
		acceptAndCheckUprightCrop(cam);
	}
}
