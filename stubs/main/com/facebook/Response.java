// Stand-in for the social network SDK (sign-in and Graph API): the answer to a request.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Either a graph object (success) or an error.
 */
public class Response {
	private final GraphObject graphObject;
	private final RequestError error;

	Response(GraphObject graphObject, RequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/** The error, null on success. */
	public RequestError getError() {
		return error;
	}

	/** The answered object, null on error. */
	public GraphObject getGraphObject() {
		return graphObject;
	}
}
