/*
 * Session callback used from the result screen. It reports a session exception in a dialog or
 * opens the Facebook share screen once the session is open.
 */
package com.bravebex.boothcore.activities;

import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;
import com.bravebex.app.activities.mFacebookShareActivity;
import com.bravebex.boothcore.utils.Dialogs;

final class ResultFacebookSessionCallback implements Session.StatusCallback {
	final ResultActivity activity;
	
	ResultFacebookSessionCallback(ResultActivity a) {
		this.activity = a;
	}
	
	@Override
	public final void call(Session session, SessionState state, Exception exception) {
        // An exception shows a dialog. The share screen opens only when the state is OPENED and
        // session.isOpened() is true.
        if (exception != null) {
            Dialogs.create(activity, exception.getMessage()).show();
        } else if (SessionState.OPENED.equals(state) && session.isOpened()) {
            Intent facebookShareIntent = new Intent(activity, mFacebookShareActivity.class);
            activity.startActivity(facebookShareIntent);
        }

        // This runs after every callback, whether it showed an error, opened the share screen or
        // did neither.
        activity.onFacebookSessionHandled();
    }
}
