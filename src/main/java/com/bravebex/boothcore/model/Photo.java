/*
 * Value for one grid entry: the id and rendered flag are fixed at construction, while the
 * thumbnail is filled in later and may be replaced or set back to null.
 */
package com.bravebex.boothcore.model;

import android.graphics.Bitmap;

/**
 * One saved photo of the home grid: its id (the timestamp in its file names), whether it is the
 * rendered picture or the original, and its thumbnail once loaded.
 */
public class Photo {

	private final String id;
	private final boolean rendered;
	private Bitmap bitmap;

	public Photo(String id, boolean rendered) {
		this.id = id;
		this.rendered = rendered;
	}

	public String getId() {
		return id;
	}

	public boolean isRendered() {
		return rendered;
	}

	/** The cached thumbnail, or null before it is loaded. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
