/*
 * A mutable rectangle in pixels built from two Vec2 values. The public three-argument constructor
 * makes strips anchored at y 0, and Rectangle exposes the general constructor. scaled builds a
 * grown or shrunk copy clipped to an image's bounds and leaves this region unchanged.
 */
package com.bravebex.boothcore.utils;

/**
 * An axis-aligned area of an image in pixels: origin is its top-left corner, size its width and
 * height.
 */
public class Region {

	public Vec2 origin;
	public Vec2 size;

	/** A full-height strip: starts at (x, 0). */
	public Region(float x, float width, float height) {
		this(x, 0F, width, height);
	}

	protected Region(float x, float y, float width, float height) {
		origin = Vec2.of(x, y);
		size = Vec2.of(width, height);
	}

	/**
	 * This region scaled by scale about its centre, then clipped to whole pixels inside a
	 * imageWidth x imageHeight image, so every pixel it covers can be read. Nothing left gives
	 * size (0, 0).
	 */
	public Region scaled(float scale, int imageWidth, int imageHeight) {
		float width = size.x * scale;
		float height = size.y * scale;
		// Shifts the corner by half the change in size so the centre stays put. With origin (100,
		// 50), size (40, 20) and scale 1.5, width is 60, height 30, left 90 and top 45.
		float left = origin.x + size.x / 2F - width / 2F;
		float top = origin.y + size.y / 2F - height / 2F;

		// Rounding and then clamping to 0 and to the image sides keeps every pixel in range.
		// Continuing in a 120x60 image: x0 90, y0 45, x1 min(120, 150) = 120, y1 min(60, 75) = 60,
		// which gives a 30x15 region.
		int x0 = Math.max(0, Math.round(left));
		int y0 = Math.max(0, Math.round(top));
		int x1 = Math.min(imageWidth, Math.round(left + width));
		int y1 = Math.min(imageHeight, Math.round(top + height));
		// A region wholly outside the image, or a scale of 0, ends here with the clamped corner
		// and zero size.
		if (x1 <= x0 || y1 <= y0) {
			return new Region(x0, y0, 0F, 0F);
		}
		return new Region(x0, y0, x1 - x0, y1 - y0);
	}
}
