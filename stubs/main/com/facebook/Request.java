// Stand-in for the social network SDK (sign-in and Graph API): a Graph request, answered at once
// from the local store (GraphStore) on this device.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

/**
 * A request on a graph path. It is answered synchronously when executed, and its callback is
 * called before the executing method returns.
 */
public class Request {
	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod method;
	private final Callback callback;
	private GraphObject graphObject;
	private String batchEntryName;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.method = method != null ? method : HttpMethod.GET;
		this.callback = callback;
	}

	/** Sets the batch entry name. */
	public final void setBatchEntryName(String name) {
		// The name is stored but never read here; the SDK uses it in batch requests.
		batchEntryName = name;
	}

	/** The parameters, which can still be changed before executeAndWait(). */
	public final Bundle getParameters() {
		return parameters;
	}

	/** Executes the request: answers it from the store and calls the callback. */
	public final Response executeAndWait() {
		Response response = GraphStore.answer(session, graphPath, parameters, graphObject, method);
		if (callback != null) {
			callback.onCompleted(response);
		}
		return response;
	}

	/** A GET request on the path. */
	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	/** Executes a "me" request and hands over the account as a GraphUser (null on error). */
	public static Response executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		// Runs synchronously and returns the Response, unlike the SDK, which returns a
		// RequestAsyncTask and calls back later.
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject answer = response.getGraphObject();
				callback.onCompleted(answer == null ? null
						: GraphObject.Factory.create(answer.getInnerJSONObject(), GraphUser.class),
						response);
			}
		}).executeAndWait();
	}

	/** Executes a POST of the graph object on the path. */
	public static Response executePostRequestAsync(Session session, String graphPath, GraphObject graphObject,
			Callback callback) {
		// Also synchronous here, where the SDK posts in the background.
		Request request = new Request(session, graphPath, null, HttpMethod.POST, callback);
		request.graphObject = graphObject;
		return request.executeAndWait();
	}
}
