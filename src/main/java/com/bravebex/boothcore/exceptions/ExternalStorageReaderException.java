/*
 * Checked exception carrying only a message, for a failed external storage read.
 */
package com.bravebex.boothcore.exceptions;

/**
 * Thrown when a file on the external storage could not be read.
 */
public class ExternalStorageReaderException extends Exception {

	public ExternalStorageReaderException(String message) {
		super(message);
	}
}
