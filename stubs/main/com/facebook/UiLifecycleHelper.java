// Stand-in for the social network SDK (sign-in and Graph API): ties the active session's
// callbacks to an activity's life cycle.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * While the activity is resumed, the callback hears the state changes of the active session.
 */
public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;
	private Session registered;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** onCreate: brings back a saved session when none is active. */
	public void onCreate(Bundle savedInstanceState) {
		// Only restores here; the SDK's helper also makes a new session when none can be restored.
		if (Session.getActiveSession() == null && savedInstanceState != null) {
			Session restored = Session.restoreSession(activity, savedInstanceState);
			if (restored != null) {
				Session.setActiveSession(restored);
			}
		}
	}

	/** onResume: registers the callback on the active session. */
	public void onResume() {
		onPause();
		Session session = Session.getActiveSession();
		if (session != null && callback != null) {
			session.addCallback(callback);
			registered = session;
		}
	}

	/** onPause: unregisters the callback. */
	public void onPause() {
		if (registered != null) {
			registered.removeCallback(callback);
			registered = null;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
