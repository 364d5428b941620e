// Stand-in for the social network SDK (sign-in and Graph API): an access token, only kept.
package com.facebook;

public class AccessToken {
	private final String token;

	private AccessToken(String token) {
		this.token = token;
	}

	/**
	 * Makes a token from its stored string.
	 */
	public static AccessToken a(String token) {
		return new AccessToken(token);
	}

	@Override
	public String toString() {
		return token;
	}
}
