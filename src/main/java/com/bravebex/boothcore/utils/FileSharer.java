/*
 * Its constructor does all the work: it asks MediaScannerConnection to scan one path with its MIME
 * type, with no completion callback, so the object holds no state.
 */
package com.bravebex.boothcore.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a saved file to the media scanner, so the gallery and other apps see it.
 */
public class FileSharer {

	public FileSharer(Context context, String path, String mimeType) {
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path }, new String[] { mimeType }, null);
	}
}
