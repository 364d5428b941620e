// Stand-in for the social network SDK (sign-in and Graph API): the states of a session.
package com.facebook;

/**
 * States a stand-in session goes through.
 */
public enum SessionState {
	/**
	 * Fewer states than the SDK, which also has OPENING and failed-login states.
	 */
	CREATED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED;

	boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
