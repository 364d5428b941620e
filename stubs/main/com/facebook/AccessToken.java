// Stand-in for the social network SDK (sign-in and Graph API): an access token, only kept.
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {
	private final String token;

	private AccessToken(String token) {
		this.token = token;
	}

	/**
	 * Makes a token from its stored string; only the string is kept.
	 */
	public static AccessToken createFromExistingAccessToken(String token, Date expirationTime,
			Date lastRefreshTime, AccessTokenSource source, List<String> permissions) {
		// Drops the expiry, refresh time, source and permissions, which the SDK keeps.
		return new AccessToken(token);
	}

	@Override
	public String toString() {
		return token;
	}
}
