// Stand-in for the social network SDK (sign-in and Graph API): the request methods.
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
