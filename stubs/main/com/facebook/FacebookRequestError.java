// Stand-in for the social network SDK (sign-in and Graph API): the error of a request.
package com.facebook;

/**
 * Error answer of a request.
 */
public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}

	/**
	 * Gives only the message, unlike the SDK, which adds status and codes.
	 */
	@Override
	public String toString() {
		return message;
	}
}
