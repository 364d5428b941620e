// Stand-in for the social network SDK (sign-in and Graph API): where a token came from. The app
// names no source.
package com.facebook;

/**
 * Has no constants, unlike the SDK's enum, which names several token sources.
 */
public enum AccessTokenSource {
}
