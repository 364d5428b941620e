package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bravebex.app.activities.mCameraActivity;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.appclass.ResourceIds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Lets the user take a photo or pick one from the gallery, then runs FaceCropTask on its file
 * path. Subclasses supply the rules for the size and position of the crop around the face.
 */
public abstract class InputChoiceActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes used to tell the two results apart in onActivityResult; they only need to
	 * differ from each other.
	 */
	private static int	REQUEST_PICK_IMAGE	= 0xBF3C;
	private static int	REQUEST_CAMERA		= 0x10C07;

	int					screenWidth;
	int					screenHeight;

	private Button		cameraButton;
	private Button		chooseButton;

	Dialog				progressDialog;

	String				imagePath;

	// The crop around the face, in bitmap pixels, from the eye distance and the eyes' midpoint.
	protected abstract int cropWidth(int eyeDistance);

	protected abstract int cropHeight(int eyeDistance);

	protected abstract int cropLeft(float eyesMidX, int width);

	protected abstract int cropTop(float eyesMidY, int eyeDistance,
			int height);

	/**
	 * Lets the screen follow the device's orientation again once the face crop has ended.
	 */
	final void activityUnlockOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and leave the screen unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_PICK_IMAGE) {
				Uri selectedImageUri = data.getData();

				progressDialog =
						new Dialog(this, ResourceIds.getStyleId("Dialog_Fullscreen"));
				progressDialog.setContentView(ResourceIds.getLayoutId("face_detection_popup"));
				progressDialog.show();

				// Resolve the picked image to a file path on the device.
				if (selectedImageUri.toString().startsWith("file://")) {
					imagePath = selectedImageUri.getPath();
				}
				else {
					// Content uris are resolved through the MediaStore DATA column of the first
					// row; without one the path is null, which FaceCropTask reports as a read error.
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

					imagePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
				}

				FaceCropTask f = new FaceCropTask(this);
				f.execute();
			}
			else if (requestCode == REQUEST_CAMERA) {

				progressDialog =
						new Dialog(this, ResourceIds.getStyleId("Dialog_Fullscreen"));
				progressDialog.setContentView(ResourceIds.getLayoutId("face_detection_popup"));
				progressDialog.show();

				// The result intent is not read here; the photo is taken from the fixed camera
				// image name in tempDir.
				imagePath = BoothConstants.tempDir + BoothConstants.getCameraImageName();

				FaceCropTask f = new FaceCropTask(this);
				f.execute();
			}
		}
	}

	@Override
	public void onClick(View clicked) {
		if (clicked.getId() == cameraButton.getId()) {
			Intent intent = new Intent(this, mCameraActivity.class);
			startActivityForResult(intent, REQUEST_CAMERA);
		}
		else if (clicked.getId() == chooseButton.getId()) {
			Intent i = new Intent();
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(i, REQUEST_PICK_IMAGE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to one camera, so the camera button stays visible whenever the count cannot be
		// read.
		Class<?> c = null; int numberOfCameras = 1;

		// Camera.getNumberOfCameras is looked up by reflection as it is missing
		// on older API levels; one camera is assumed when it cannot be called.
		try {
			c = Class.forName("android.hardware.Camera");
			if (c != null) {
				Method method = c.getMethod("getNumberOfCameras");
				if (method != null) {
					numberOfCameras = (Integer) method.invoke(null, (Object[]) null);
				}
			}
		}
		catch ( ClassNotFoundException classnotfound) {
			Log.e("ERROR CAM:", "ClassNotFoundException" + classnotfound.getLocalizedMessage());
		}
		catch (NoSuchMethodException localNoSuchMethodException) {
			Log.e("ERROR CAM:", "NoSuchMethodException"
					+ localNoSuchMethodException.getLocalizedMessage());
		}
		catch (IllegalAccessException localIllegalAccessException) {
			Log.e("ERROR CAM:", "IllegalAccessException"
					+ localIllegalAccessException.getLocalizedMessage());
		}
		catch (InvocationTargetException localInvocationTargetException) {
			Log.e("ERROR CAM:", "InvocationTargetException"
					+ localInvocationTargetException.getLocalizedMessage());
		}
		catch (SecurityException e) {
			Log.e("ERROR CAM:", "SecurityException" + e.getLocalizedMessage());
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		setContentView(ResourceIds.getLayoutId("input_choice_activity"));

		cameraButton = (Button) findViewById(ResourceIds.getViewId("cameraButton"));
		cameraButton.setOnClickListener(this);
		// INVISIBLE rather than GONE, so the layout keeps the button's space.
		if(numberOfCameras<=0)
		{
			cameraButton.setVisibility(View.INVISIBLE);
		}
		chooseButton = (Button) findViewById(ResourceIds.getViewId("chooseButton"));
		chooseButton.setOnClickListener(this);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

	}
}
