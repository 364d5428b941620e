/*
 * A process-wide singleton that holds the Dimensions shared by the marker and render screens. It
 * also lists the saved photos and reads the app version. getInstance must be called with a Context
 * before getVersion, because getVersion uses the context stored there. There is one Dimensions
 * object, handed out by reference, so every caller reads and edits the same points. getPhotos
 * reads only the thumbnails folder named in BoothConstants.
 */
package com.bravebex.boothcore.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.boothcore.model.Dimensions;
import com.bravebex.boothcore.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * State shared by the screens: the face points of the current photo, the saved photos and the
 * app version.
 */
public class BoothState {

	/**
	 * Created lazily under the class lock in getInstance and never replaced afterwards.
	 */
	private static BoothState instance;

	private Context context;
	/**
	 * Built once with the singleton, so its points last as long as the process.
	 */
	private final Dimensions dimensions = new Dimensions();

	private BoothState() {
	}

	/** The single instance; it keeps the application context of the latest caller. */
	public static synchronized BoothState getInstance(Context context) {
		if (instance == null) {
			instance = new BoothState();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public Dimensions getDimensions() {
		return dimensions;
	}

	/**
	 * One Photo per thumbnail in thumbsDir: "<id>_r.jpg" is a rendered photo, "<id>_o.jpg" an
	 * original. Sorted by id, oldest first; empty when the folder is missing.
	 */
	public ArrayList<Photo> getPhotos() {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		String[] names = new File(BoothConstants.thumbsDir).list();
		if (names == null) {
			return photos;
		}
		for (String name : names) {
			if (name.endsWith("_r.jpg")) {
				// Drops the six-character suffix, so "1700_r.jpg" gives id "1700" with rendered
				// true.
				photos.add(new Photo(name.substring(0, name.length() - 6), true));
			} else if (name.endsWith("_o.jpg")) {
				photos.add(new Photo(name.substring(0, name.length() - 6), false));
			}
		}
		// Ids compare as strings, character by character. The sort is stable, so a rendered photo
		// and an original that share an id keep the order File.list gave them.
		Collections.sort(photos, new Comparator<Photo>() {
			public int compare(Photo a, Photo b) {
				return a.getId().compareTo(b.getId());
			}
		});
		return photos;
	}

	/** The versionName of the app's manifest. */
	public String getVersion() {
		try {
			// Flags 0 asks only for the basic PackageInfo, which already carries versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}
}
