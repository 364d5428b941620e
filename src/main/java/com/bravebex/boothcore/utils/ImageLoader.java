/*
 * Static file helpers for the app's storage folders. loadBitmap and getDimensions both check the
 * path, decode either the pixels or just the header, and apply the same EXIF turn from
 * getRotation, so reported sizes match the loaded bitmaps. saveBitmap makes a missing folder,
 * marks it through initDirectory and compresses the bitmap into it. Read failures become
 * ExternalStorageReaderException and write failures ExternalStorageWriterException. copyFile
 * reports failure only through its return value.
 */
package com.bravebex.boothcore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the app's image files on the external storage.
 */
public final class ImageLoader {

	private ImageLoader() {
	}

	/**
	 * Decodes the image at path, keeping one pixel in sampleSize along each side (0 or 1 = full
	 * size), turned upright as its EXIF orientation tag asks.
	 */
	public static Bitmap loadBitmap(String path, int sampleSize) throws ExternalStorageReaderException {
		// Checked first so that a missing file gets its own message rather than the general decode
		// failure below.
		if (!new File(path).isFile()) {
			throw new ExternalStorageReaderException("No image " + path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Any value below 2, including 0 and negatives, decodes at full size. A value of 4 turns a
		// 2000x1500 photo into about 500x375.
		options.inSampleSize = sampleSize > 1 ? sampleSize : 1;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new ExternalStorageReaderException("Cannot read image " + path);
		}
		// rotate hands back this same bitmap when no turn is needed, so only a turned image
		// allocates a second bitmap.
		return BitmapScaler.rotate(bitmap, getRotation(path));
	}

	/** The clockwise turn in degrees that the EXIF orientation tag of the image at path asks for. */
	private static int getRotation(String path) {
		try {
			// A missing tag reads as ORIENTATION_NORMAL. Mirrored and transposed values fall to
			// default and are not turned.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// An EXIF block that cannot be read counts as upright instead of failing the load.
			return 0;
		}
	}

	/** The width and height of the image at path as loadBitmap turns it, read from its header only. */
	public static ImageDimensions getDimensions(String path) throws ExternalStorageReaderException {
		if (!new File(path).isFile()) {
			throw new ExternalStorageReaderException("No image " + path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds no pixels are decoded; only outWidth and outHeight are filled
		// in.
		BitmapFactory.decodeFile(path, options);
		// A file that cannot be decoded leaves no positive sides, which this catches.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new ExternalStorageReaderException("Cannot read image " + path);
		}
		// Swaps the sides for 90 and 270 degrees: a 4000x3000 header tagged ROTATE_90 reports
		// 3000x4000, as loadBitmap would return it.
		if (getRotation(path) % 180 != 0) {
			return new ImageDimensions(options.outHeight, options.outWidth);
		}
		return new ImageDimensions(options.outWidth, options.outHeight);
	}

	/** Writes bitmap as dir + name in the given format, making dir first if needed. */
	public static void saveBitmap(Bitmap bitmap, String dir, String name, Bitmap.CompressFormat format,
			int quality) throws ExternalStorageWriterException {
		try {
			File folder = new File(dir);
			// Only a newly made folder gets the .nomedia file; a folder that already exists is
			// used as it is.
			if (!folder.isDirectory()) {
				if (!folder.mkdirs()) {
					throw new IOException("Cannot make folder " + dir);
				}
				// An IOException from initDirectory falls to the catch below and stops the save
				// before any image is written.
				initDirectory(dir);
			}
			// The file name is resolved inside folder, and an existing file of that name is
			// overwritten.
			OutputStream out = new FileOutputStream(new File(folder, name));
			try {
				if (!bitmap.compress(format, quality, out)) {
					throw new IOException("Cannot encode " + name);
				}
			} finally {
				// Closing in finally releases the stream even when compress fails or throws.
				out.close();
			}
		} catch (IOException e) {
			// The message joins dir and name directly, with no separator added between them.
			throw new ExternalStorageWriterException("Cannot write " + dir + name + ": " + e.getMessage());
		}
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/** Readies a new working folder: an empty .nomedia file keeps its images out of the gallery. */
	public static void initDirectory(String dir) throws IOException {
		// Opening and closing a FileOutputStream leaves an empty file, and empties one that
		// already exists.
		new FileOutputStream(new File(dir, ".nomedia")).close();
	}

	public static void deleteFile(String path) {
		// The boolean result is ignored, so a missing file passes silently.
		new File(path).delete();
	}

	/** Copies fromDir + name to toDir + name, replacing any file there. Returns false on failure. */
	public static boolean copyFile(String name, String fromDir, String toDir) {
		try {
			// Any IOException from opening, reading, writing or closing ends in false. The nested
			// finally blocks close both streams on every path.
			InputStream in = new FileInputStream(new File(fromDir, name));
			try {
				OutputStream out = new FileOutputStream(new File(toDir, name));
				try {
					byte[] buffer = new byte[8192];
					int count;
					// Copies in 8 KB chunks. read returns -1 only at end of file, and only the
					// count bytes actually read are written.
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
