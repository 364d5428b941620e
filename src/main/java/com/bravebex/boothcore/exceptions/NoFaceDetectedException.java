/*
 * Checked exception carrying only a message, for a failed face search.
 */
package com.bravebex.boothcore.exceptions;

/**
 * Thrown when no face was found in the image.
 */
public class NoFaceDetectedException extends Exception {

	public NoFaceDetectedException(String message) {
		super(message);
	}
}
