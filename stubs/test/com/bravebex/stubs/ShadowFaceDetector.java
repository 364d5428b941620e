/*
 * Stand-in for a host gap: a Robolectric shadow of android.media.FaceDetector, which finds no face
 * on any bitmap under Robolectric (its detector is native code). This plain stand-in looks for the
 * eyes as two dark blobs of similar size side by side; their midpoint and distance make the face.
 * It is compiled with the tests only and registered for every test in robolectric.properties.
 */
package com.bravebex.stubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

	/** Cells of the grid the picture is averaged into, along its longer side. */
	private static final int GRID = 160;

	@RealObject
	private FaceDetector realDetector;

	private int width;
	private int height;
	private int maxFaces;

	@Implementation
	protected void __constructor__(int width, int height, int maxFaces) {
		this.width = width;
		this.height = height;
		this.maxFaces = maxFaces;
	}

	@Implementation
	protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			throw new IllegalArgumentException("bitmap size doesn't match initialization");
		}
		// Any bitmap config is read here through getPixels, while the platform detector throws
		// IllegalArgumentException unless the bitmap is RGB_565.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		float[] eyes = findEyes(pixels, width, height);
		// At most one face is ever filled in, at faces[0], however large maxFaces is, while the
		// platform detector can report several.
		if (eyes == null || maxFaces < 1 || faces.length < 1) {
			return 0;
		}
		try {
			Constructor<FaceDetector.Face> constructor =
					FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
			constructor.setAccessible(true);
			FaceDetector.Face face = constructor.newInstance(realDetector);
			set(face, "mMidPointX", eyes[0]);
			set(face, "mMidPointY", eyes[1]);
			set(face, "mEyesDist", eyes[2]);
			set(face, "mConfidence", eyes[3]);
			faces[0] = face;
			return 1;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(FaceDetector.Face face, String name, float value)
			throws ReflectiveOperationException {
		Field field = FaceDetector.Face.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setFloat(face, value);
	}

	/**
	 * Finds the eyes in ARGB pixels: {midX, midY, eyesDistance, confidence} in pixels, or null.
	 * The picture is averaged into a grid; cells much darker than the mean are joined into blobs,
	 * and the eyes are the best pair of compact blobs of similar size lying side by side.
	 */
	static float[] findEyes(int[] pixels, int width, int height) {
		// For 640x480, step is (640 + 159) / 160 = 4 and the grid is 160x120; a grid under 4 cells
		// on a side finds no face.
		int step = Math.max(1, (Math.max(width, height) + GRID - 1) / GRID);
		int gw = width / step;
		int gh = height / step;
		if (gw < 4 || gh < 4) {
			return null;
		}
		float[] lum = new float[gw * gh];
		float mean = 0;
		for (int gy = 0; gy < gh; gy++) {
			for (int gx = 0; gx < gw; gx++) {
				float sum = 0;
				for (int y = gy * step; y < (gy + 1) * step; y++) {
					for (int x = gx * step; x < (gx + 1) * step; x++) {
						int c = pixels[y * width + x];
						sum += 0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff)
								+ 0.114f * (c & 0xff);
					}
				}
				lum[gy * gw + gx] = sum / (step * step);
				mean += lum[gy * gw + gx];
			}
		}
		mean /= gw * gh;
		float dark = mean * 0.5f;

		List<float[]> blobs = new ArrayList<>();
		int[] label = new int[gw * gh];
		int[] stack = new int[gw * gh];
		for (int start = 0; start < label.length; start++) {
			if (label[start] != 0 || lum[start] >= dark) {
				continue;
			}
			// Flood fill (4-connected) of one dark blob: area, centroid and bounding box.
			int top = 0;
			stack[top++] = start;
			label[start] = 1;
			float area = 0, sx = 0, sy = 0;
			int minX = gw, maxX = 0, minY = gh, maxY = 0;
			while (top > 0) {
				int i = stack[--top];
				int x = i % gw, y = i / gw;
				area++;
				sx += x;
				sy += y;
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				int[] next = { x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1,
						y > 0 ? i - gw : -1, y < gh - 1 ? i + gw : -1 };
				for (int n : next) {
					if (n >= 0 && label[n] == 0 && lum[n] < dark) {
						label[n] = 1;
						stack[top++] = n;
					}
				}
			}
			float w = maxX - minX + 1, h = maxY - minY + 1;
			// Eyes are compact, neither specks nor large areas such as hair or background.
			if (area >= 2 && area <= gw * gh / 50f && w <= 3 * h && h <= 3 * w) {
				blobs.add(new float[] { sx / area, sy / area, area, w });
			}
		}

		float[] best = null;
		float bestScore = 0;
		for (int i = 0; i < blobs.size(); i++) {
			for (int j = i + 1; j < blobs.size(); j++) {
				float[] a = blobs.get(i), b = blobs.get(j);
				float dx = Math.abs(a[0] - b[0]), dy = Math.abs(a[1] - b[1]);
				float distance = (float) Math.hypot(dx, dy);
				// Side by side: roughly horizontal, apart by more than their width, within the picture.
				if (dy > 0.35f * dx || distance < 1.5f * Math.max(a[3], b[3])
						|| distance > 0.6f * gw) {
					continue;
				}
				float similarity = Math.min(a[2], b[2]) / Math.max(a[2], b[2]);
				float level = 1 - dy / dx;
				// Larger pairs win over smaller ones (e.g. nostrils) of the same quality.
				float score = similarity * level * (float) Math.sqrt(Math.min(a[2], b[2]));
				if (similarity >= 0.33f && score > bestScore) {
					bestScore = score;
					// Confidence lies between about 0.59 and 0.9 (similarity is at least 0.33, and
					// level is at least 0.65 because dy is at most 0.35 dx), so it is always above
					// Face.CONFIDENCE_THRESHOLD of 0.4; the pose angles are never set.
					best = new float[] { (a[0] + b[0] + 1) / 2 * step, (a[1] + b[1] + 1) / 2 * step,
							distance * step, 0.5f + 0.4f * similarity * level };
				}
			}
		}
		return best;
	}
}
