// Stand-in for the social network SDK (sign-in and Graph API): the sign-in session. Signing in
// opens a session at once on this device; no login screen and no network.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A sign-in session: its state, its granted permissions and the callbacks told of its changes.
 */
public class Session {
	private static final String SAVED_PERMISSIONS = "stand-in.session.permissions";
	private static Session active;

	private final Context context;
	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	/**
	 * Hears the state changes of a session.
	 */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * Permissions to add to an open session.
	 */
	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}

		/** The request code of the login screen's result; there is no login screen here. */
		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	public Session(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	/**
	 * Signs in: opens a new session at once, makes it active, tells the callback OPENED and
	 * returns it. The local account is made in the store on the first sign-in. There is no login
	 * screen, so allowLoginUI changes nothing.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (callback != null) {
			session.addCallback(callback);
		}
		GraphStore.signIn(session.context);
		// No permissions come with the open session, so GraphStore refuses posts until
		// requestNewPublishPermissions adds publish_actions.
		session.changeState(SessionState.OPENED);
		return session;
	}

	/** True while the session is open. */
	public final boolean isOpened() {
		return state.isOpened();
	}

	/** The granted permissions. */
	public final List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	/** Closes the session and forgets its token and permissions. */
	public final void closeAndClearTokenInformation() {
		// No token is held here, so only the permissions are cleared.
		permissions.clear();
		changeState(SessionState.CLOSED);
	}

	/** Grants the requested permissions at once and tells the callbacks OPENED_TOKEN_UPDATED. */
	public final void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened()) {
			throw new IllegalStateException("new permissions need an open session");
		}
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/** There is no login screen, so no result is ever for the session: always false. */
	public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Keeps an open session's permissions in the bundle, for UiLifecycleHelper.onCreate(Bundle). */
	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.isOpened()) {
			// Saves only the permissions, while the SDK's saveSession keeps the whole session,
			// token included.
			bundle.putStringArrayList(SAVED_PERMISSIONS, new ArrayList<String>(session.permissions));
		}
	}

	static Session restoreSession(Context context, Bundle bundle) {
		ArrayList<String> saved = bundle.getStringArrayList(SAVED_PERMISSIONS);
		if (saved == null) {
			return null;
		}
		Session session = new Session(context);
		session.permissions.addAll(saved);
		// Comes back OPENED without checking anything, where the SDK restores the saved token and
		// its state.
		session.state = SessionState.OPENED;
		return session;
	}

	Context getContext() {
		return context;
	}

	void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void changeState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
