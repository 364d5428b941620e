/*
 * Checked exception carrying only a message, for a failed external storage write.
 */
package com.bravebex.boothcore.exceptions;

/**
 * Thrown when a file could not be written to the external storage.
 */
public class ExternalStorageWriterException extends Exception {

	public ExternalStorageWriterException(String message) {
		super(message);
	}
}
