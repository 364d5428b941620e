// Stand-in for the social network SDK (sign-in and Graph API): the answer to a request.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Either a graph object (success) or an error.
 */
public class Response {
	/**
	 * Keeps only the object and the error; the SDK also keeps the connection.
	 */
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/** The error, null on success. */
	public FacebookRequestError getError() {
		return error;
	}

	/** The answered object, null on error. */
	public GraphObject getGraphObject() {
		return graphObject;
	}
}
