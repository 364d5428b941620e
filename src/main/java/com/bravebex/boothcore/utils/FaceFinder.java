/*
 * Wraps android.media.FaceDetector. setBitmap must be called before getFace. getFace builds a copy
 * the detector can read, searches it for up to five faces and returns the most confident one, or
 * throws NoFaceDetectedException. getEyesMidPoint then turns that face into a PointF.
 */
package com.bravebex.boothcore.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.bravebex.boothcore.exceptions.NoFaceDetectedException;

/**
 * Finds the most certain face in a bitmap with android.media.FaceDetector.
 */
public class FaceFinder {

	/**
	 * Sizes both the result array and the detector, so at most five faces are compared.
	 */
	private static final int MAX_FACES = 5;

	private Bitmap bitmap;

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * The face found with the best confidence. The detector works on an RGB_565 copy whose width
	 * is even (an odd width loses its last column).
	 */
	public FaceDetector.Face getFace() throws NoFaceDetectedException {
		// Clearing the lowest bit rounds the width down to even: 641 becomes 640, while 640 stays
		// 640.
		int width = bitmap.getWidth() & ~1;
		Bitmap source = width == bitmap.getWidth() ? bitmap
				: Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
		// A new RGB_565 copy is made even when the source already has that config, so the recycle
		// below never touches the caller's bitmap or the cropped source.
		Bitmap copy = source.copy(Bitmap.Config.RGB_565, false);

		FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
		int count = new FaceDetector(width, copy.getHeight(), MAX_FACES).findFaces(copy, faces);
		copy.recycle();

		FaceDetector.Face best = null;
		for (int i = 0; i < count; i++) {
			// Strictly greater keeps the earliest face on a tie. A count of 0 leaves best null,
			// which leads to the throw.
			if (best == null || faces[i].confidence() > best.confidence()) {
				best = faces[i];
			}
		}
		if (best == null) {
			throw new NoFaceDetectedException("No face detected");
		}
		return best;
	}

	/** The point halfway between the eyes of the face. */
	public static PointF getEyesMidPoint(FaceDetector.Face face) {
		PointF point = new PointF();
		face.getMidPoint(point);
		return point;
	}
}
