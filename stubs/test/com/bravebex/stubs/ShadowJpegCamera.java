/*
 * Stand-in for a host gap: a Robolectric shadow of android.hardware.Camera. Under Robolectric the
 * camera hands an empty picture (byte[0]) to the jpeg callback; this plain stand-in hands over the
 * bytes of the JPEG file named by the system property "baldbooth.camera.jpeg" instead. When the
 * property is unset or the file can't be read it behaves as Robolectric's ShadowCamera.
 * It is compiled with the tests only and registered for every test in robolectric.properties.
 */
package com.bravebex.stubs;

import android.hardware.Camera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

	/** The system property naming the JPEG file that a picture is made of. */
	public static final String JPEG_PROPERTY = "baldbooth.camera.jpeg";

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		byte[] picture = readPicture();
		if (picture == null) {
			super.takePicture(shutter, raw, jpeg);
			return;
		}
		// Shutter and raw callbacks as ShadowCamera calls them, then the file's bytes, at once.
		super.takePicture(shutter, raw, null);
		if (jpeg != null) {
			// The file's bytes are handed over unchecked, at their own size, while a real camera
			// delivers a JPEG at the picture size set in its parameters.
			jpeg.onPictureTaken(picture, camera);
		}
	}

	/** The four-callback form (its real code is native): the postview callback gets nothing. */
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
		takePicture(shutter, raw, jpeg);
	}

	private static byte[] readPicture() {
		String path = System.getProperty(JPEG_PROPERTY);
		if (path == null || path.isEmpty()) {
			return null;
		}
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			return null;
		}
	}
}
