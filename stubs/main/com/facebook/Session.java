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
	private final List<an> callbacks = new ArrayList<an>();

	/**
	 * Listener of session changes, as given to Session.a(Activity, StatusCallback).
	 */
	public interface StatusCallback extends an {
	}

	/**
	 * Permissions to add to an open session.
	 */
	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}

		public NewPermissionsRequest g() {
			return this;
		}
	}

	public Session(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Session g() {
		return active;
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	public static void a(Session session) {
		setActiveSession(session);
	}

	/**
	 * Signs in: opens a new session at once, makes it active, tells the callback OPENED and
	 * returns it. The local account is made in the store on the first sign-in.
	 */
	public static Session a(Activity activity, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (callback != null) {
			session.addCallback(callback);
		}
		GraphStore.signIn(session.context);
		session.changeState(SessionState.OPENED);
		return session;
	}

	/** True while the session is open. */
	public final boolean a() {
		return state.isOpened();
	}

	/** The granted permissions. */
	public final List<String> e() {
		return new ArrayList<String>(permissions);
	}

	/** Closes the session and forgets its token and permissions. */
	public final void f() {
		permissions.clear();
		changeState(SessionState.CLOSED);
	}

	/** Grants the requested permissions at once and tells the callbacks OPENED_TOKEN_UPDATED. */
	public final void a(NewPermissionsRequest request) {
		if (!a()) {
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
	public final boolean a(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return a(activity, requestCode, resultCode, data);
	}

	/** Keeps an open session's permissions in the bundle, for UiLifecycleHelper.a(Bundle). */
	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.a()) {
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
		session.state = SessionState.OPENED;
		return session;
	}

	Context getContext() {
		return context;
	}

	void addCallback(an callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(an callback) {
		callbacks.remove(callback);
	}

	private void changeState(SessionState newState) {
		state = newState;
		for (an callback : new ArrayList<an>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
