/*
 * Pairs a source bitmap with a movable position and a fixed drawn size. The size is final, so the
 * lazily scaled copy from getBitmap stays valid for the object's life, while setX and setY only
 * move it.
 */
package com.bravebex.boothcore.model;

import android.graphics.Bitmap;

import com.bravebex.boothcore.utils.BitmapScaler;

/**
 * A bitmap placed on screen: (x, y) is its top-left corner and width x height the size it is
 * drawn at, by default the bitmap's own size.
 */
public class PositionedBitmap {

	private final Bitmap original;
	private Bitmap sized;
	private int x;
	private int y;
	private final int width;
	private final int height;

	public PositionedBitmap(Bitmap bitmap, int x, int y) {
		this(bitmap, x, y, bitmap.getWidth(), bitmap.getHeight());
	}

	public PositionedBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		this.original = bitmap;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Integer halving rounds down: x 10 with width 5 gives 12.
	 */
	public int getCenterX() {
		return x + width / 2;
	}

	public int getCenterY() {
		return y + height / 2;
	}

	/** Whether the screen point (px, py) lies on the drawn bitmap. */
	public boolean contains(int px, int py) {
		// Half-open bounds: with x 10 and width 5, px 14 is inside and px 15 is not.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/** The bitmap at its drawn size; scaled once, on first use, when that size differs. */
	public Bitmap getBitmap() {
		if (sized == null) {
			if (original.getWidth() == width && original.getHeight() == height) {
				// At the same size the original object is reused, so getBitmap and
				// getOriginalBitmap then return the same instance.
				sized = original;
			} else {
				sized = BitmapScaler.scale(original, width, height);
			}
		}
		return sized;
	}

	/** The bitmap as it was given. */
	public Bitmap getOriginalBitmap() {
		return original;
	}
}
