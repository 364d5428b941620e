/*
 * Static helpers that scale, cut and turn bitmaps by calling Bitmap.createScaledBitmap and
 * Bitmap.createBitmap. ImageLoader uses rotate to stand decoded photos upright.
 */
package com.bravebex.boothcore.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Scales, crops and rotates bitmaps; each returns a new bitmap and leaves the source as it is.
 */
public final class BitmapScaler {

	private BitmapScaler() {
	}

	/** The bitmap resized to width x height, filtered. */
	public static Bitmap scale(Bitmap source, int width, int height) {
		return Bitmap.createScaledBitmap(source, width, height, true);
	}

	/** The width x height part of the bitmap whose top-left corner is (x, y). */
	public static Bitmap crop(Bitmap source, int x, int y, int width, int height) {
		return Bitmap.createBitmap(source, x, y, width, height);
	}

	/** The bitmap turned clockwise by degrees; the source itself for a whole turn or none. */
	public static Bitmap rotate(Bitmap source, int degrees) {
		// A negative multiple such as -360 also leaves remainder 0, so it too gets the source back
		// rather than a copy.
		if (degrees % 360 == 0) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The matrix turns the whole bitmap, so for 90 or 270 degrees the sides swap: a 400x300
		// source becomes 300x400.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
}
