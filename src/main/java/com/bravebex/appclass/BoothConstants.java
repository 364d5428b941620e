/*
 * Static holder for storage paths, asset names, link strings and the preferences name used across
 * the app. The four directory paths are built once, at class load, from the external storage root,
 * and each ends in a slash so that file names can be appended directly.
 */
package com.bravebex.appclass;

import android.os.Environment;

public final class BoothConstants {
	public static final String tempDir = Environment.getExternalStorageDirectory() + "/Android/data/com.bravebex.baldbooth/temp/";
	public static final String filesDir = Environment.getExternalStorageDirectory() + "/Android/data/com.bravebex.baldbooth/files/";
	public static final String thumbsDir = Environment.getExternalStorageDirectory() + "/Android/data/com.bravebex.baldbooth/thumbs/";
	public static final String baseDir = Environment.getExternalStorageDirectory() + "/BaldBooth/";
	/**
	 * Shared zero-length array, so callers need not allocate a new one each time.
	 */
	public static final String[] emptyStringArray = new String[0];

	private static int seedA;
	private static int seedB;
	public static boolean enabled;
	
	static {
		seedA = 0x371100A1;
		seedB = 0x03EB73D4;
		enabled = false;
	}

	
	public static String getStartImageName() {
		return "start.png";
	}
	
	public static String getCameraImageName() {
		return "camera.png";
	}
	
	public static String getCopyrightsUrl() {
		return "file:///android_asset/copyrights.html";
	}
	
	public static String getFacebookUrl() {
		return "http://www.facebook.com/pages/ExamplePage/100000000000000";
	}
	
	public static String getTwitterUrl() {
		return "http://twitter.com/examplestudio";
	}
	
	public static String getSettingsName() {
		return "baldbooth_settings";
	}

}
