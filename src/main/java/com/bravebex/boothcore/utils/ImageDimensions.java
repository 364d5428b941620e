/*
 * A mutable pair of pixel sides, as ImageLoader.getDimensions returns them with the sides already
 * swapped for turned images.
 */
package com.bravebex.boothcore.utils;

/**
 * A width and a height in pixels.
 */
public final class ImageDimensions {

	public int width;
	public int height;

	public ImageDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
