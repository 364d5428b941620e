package com.bravebex.boothcore.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bravebex.app.activities.mCameraActivity;
import com.bravebex.app.activities.mInputChoiceActivity;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.baldbooth.R;
import com.bravebex.stubs.ShadowJpegCamera;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** Issue 6: capture, retake, accept on the camera screen, and the picture back on the input choice screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp")
public class CameraTest {

	@After
	public void clearPictureSetting() {
		System.clearProperty(ShadowJpegCamera.JPEG_PROPERTY);
	}

	@Test
	public void captureRetakeAcceptWritesExifAndFaceCropFollows() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		File jpeg = PickPhotoTest.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg"), true);
		System.setProperty(ShadowJpegCamera.JPEG_PROPERTY, jpeg.getPath());
		File saved = new File(BoothConstants.tempDir, "camera.png");
		saved.delete();
		PickPhotoTest.START.delete();

		InputChoiceActivity input = Robolectric.setupActivity(mInputChoiceActivity.class);
		input.findViewById(R.id.cameraButton).performClick();
		Intent request = shadowOf(input).getNextStartedActivity();
		CameraActivity cam = Robolectric.buildActivity(mCameraActivity.class, request).setup().get();
		// The system would now create the preview surface.
		SurfaceView preview = (SurfaceView) ((ViewGroup) cam.findViewById(R.id.previewLayout)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
			callback.surfaceChanged(preview.getHolder(), 0, 640, 480);
		}

		cam.captureButton.performClick();
		assertEquals(View.VISIBLE, cam.acceptLayout.getVisibility());
		assertEquals(View.INVISIBLE, cam.captureButton.getVisibility());
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(saved.toPath()));

		cam.findViewById(R.id.retakeButton).performClick();
		assertEquals(View.VISIBLE, cam.captureButton.getVisibility());
		assertEquals(View.INVISIBLE, cam.acceptLayout.getVisibility());

		cam.captureButton.performClick();
		cam.findViewById(R.id.acceptButton).performClick();
		PickPhotoTest.await(cam::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		// Camera orientation 90 on an unrotated display, plus the 90 degrees accept adds.
		assertEquals(ExifInterface.ORIENTATION_ROTATE_180,
				new ExifInterface(saved.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

		shadowOf(input).receiveResult(request, Activity.RESULT_OK, shadowOf(cam).getResultIntent());
		PickPhotoTest.await(() -> !input.progressDialog.isShowing());
		PickPhotoTest.assertMarkersScreenStarted(input);
	}
}
