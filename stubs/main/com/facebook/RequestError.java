// Stand-in for the social network SDK (sign-in and Graph API): the error of a request.
package com.facebook;

/**
 * Error answer of a request; d() is its message.
 */
public class RequestError {
	private final String message;

	RequestError(String message) {
		this.message = message;
	}

	public String d() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
