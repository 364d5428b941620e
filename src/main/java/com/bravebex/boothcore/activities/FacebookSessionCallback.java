/*
 * Forwards every Facebook session status change, with its state and any exception, to the share
 * activity's onSessionStateChange.
 */
package com.bravebex.boothcore.activities;

import com.facebook.Session;
import com.facebook.SessionState;

final class FacebookSessionCallback implements Session.StatusCallback {

    final FacebookShareActivity activity;

    FacebookSessionCallback(FacebookShareActivity a) {
		this.activity = a;
	}

    @Override
    public final void call(Session session, SessionState state, Exception exception) {
        activity.onSessionStateChange(session, state, exception);
    }
}
