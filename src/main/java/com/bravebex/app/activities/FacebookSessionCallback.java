package com.bravebex.app.activities;

import android.app.Dialog;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;
import com.bravebex.boothcore.utils.Dialogs;

// callback for facebook share
class FacebookSessionCallback implements Session.StatusCallback {
	private final mResultActivity activity;
	FacebookSessionCallback(mResultActivity activity) {
		this.activity = activity;
	}
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (exception == null) {
			// The share screen opens only when there is no error, the state is OPENED and
			// session.isOpened() is true.
			if (SessionState.OPENED.equals(state) && session.isOpened()) {
				Intent intent = new Intent(activity, mFacebookShareActivity.class);
				activity.startActivity(intent);		
			}			
		} else {
			Dialog dialog = Dialogs.create(activity, exception.getMessage());
			dialog.show();
		}
		// Called for every outcome (opened, error or any other state), so the activity always
		// hears back.
		activity.onSessionStateHandled();
	}	
}
