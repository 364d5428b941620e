/*
 * Sets up the camera screen in onCreate, then drives it from onClick: capture starts one
 * takePicture, switch cycles cameraId by replaying the preview's surface callbacks, accept shows
 * loadingView and starts ImageRotateTask, and retake restores the preview controls. The state
 * fields are package-private, and CameraPreview, CameraOverlayView and the callbacks are all given
 * this activity. camera must be open before capture or retake is pressed.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.bravebex.appclass.ResourceIds;

/**
 * Camera screen: a CameraPreview with CameraOverlayView over it. Capture shows the picture with
 * the accept controls (CameraPictureCallback); accept runs ImageRotateTask, which returns
 * RESULT_OK; retake goes back to the preview; switch moves to the next camera.
 */
public class CameraActivity extends Activity implements View.OnClickListener {

	View					acceptLayout;
	View					resultLayout;
	View					previewView;
	View					loadingView;
	Button					captureButton;
	Button					switchButton;
	private Button			acceptButton;
	private Button			retakeButton;

	private CameraPreview	preview;

	Camera					camera;
	Class<?>				cameraClass;
	/**
	 * Index into 0..numberOfCameras-1; starts at the first camera.
	 */
	int						cameraId			= 0;
	int						numberOfCameras;
	/**
	 * Set on capture so repeated taps can't start a second takePicture while one is pending.
	 */
	boolean					capturing			= false;
	boolean					previewRunning		= false;
	int						rotation			= 0;
	/** The display's rotation index, 0..3. */
	int						displayRotation;
	CameraErrorCallback		errorCallback;
	Bitmap					picture;

	/** Display size. */
	int						width;
	int						height;
	int						previewHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			cameraClass = Class.forName("android.hardware.Camera");
		}
		catch (ClassNotFoundException e) {
			// A failed class lookup is only logged; onCreate carries on.
			Log.e("ERROR CAM:", "ClassNotFoundException" + e.getLocalizedMessage());
		}
		numberOfCameras = Camera.getNumberOfCameras();
		errorCallback = new CameraErrorCallback(this);

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		displayRotation = display.getRotation();
		// Starts as the full display height.
		previewHeight = height;

		// The layout must be set before any findViewById below, or they return null.
		setContentView(ResourceIds.getLayoutId("camera_activity"));

		ViewGroup previewLayout = (ViewGroup) findViewById(ResourceIds.getViewId("previewLayout"));
		preview = new CameraPreview(this, this);
		previewLayout.addView(preview);
		// Added after the preview, so the overlay draws on top of it.
		previewLayout.addView(new CameraOverlayView(this, this));

		resultLayout = findViewById(ResourceIds.getViewId("resultLayout"));
		previewView = findViewById(ResourceIds.getViewId("previewView"));
		acceptLayout = findViewById(ResourceIds.getViewId("acceptLayout"));
		loadingView = findViewById(ResourceIds.getViewId("loadingView"));

		captureButton = (Button) findViewById(ResourceIds.getViewId("captureButton"));
		captureButton.setOnClickListener(this);
		switchButton = (Button) findViewById(ResourceIds.getViewId("switchButton"));
		switchButton.setOnClickListener(this);
		acceptButton = (Button) findViewById(ResourceIds.getViewId("acceptButton"));
		acceptButton.setOnClickListener(this);
		retakeButton = (Button) findViewById(ResourceIds.getViewId("retakeButton"));
		retakeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View clicked) {
		if (clicked == captureButton) {
			if (!capturing) {
				capturing = true;
				camera.takePicture(null, null, new CameraPictureCallback(this));
			}
		}
		else if (clicked == switchButton) {
			// With a single camera the button does nothing.
			if (numberOfCameras > 1) {
				// Releases the current camera, then opens the next one through the preview's own
				// surface callbacks.
				cameraId = (cameraId + 1) % numberOfCameras;
				preview.surfaceDestroyed(preview.holder);
				// Cleared between the release and the reopen, so the flag matches the stopped
				// preview.
				previewRunning = false;
				preview.surfaceCreated(preview.holder);
				preview.surfaceChanged(preview.holder, 0, preview.getWidth(), preview.getHeight());
			}
		}
		else if (clicked == acceptButton) {
			loadingView.setVisibility(View.VISIBLE);
			// loadingView is shown first so it covers the screen while the task runs.
			new ImageRotateTask(this).execute();
		}
		else if (clicked == retakeButton) {
			acceptLayout.setVisibility(View.INVISIBLE);
			resultLayout.setVisibility(View.INVISIBLE);
			// Removes whatever drawable was set as the preview view's background.
			previewView.setBackgroundDrawable(null);
			captureButton.setVisibility(View.VISIBLE);
			switchButton.setVisibility(View.VISIBLE);
			// takePicture stops the camera preview, so it is restarted here and previewRunning set
			// to match.
			camera.startPreview();
			previewRunning = true;
		}
	}
}
