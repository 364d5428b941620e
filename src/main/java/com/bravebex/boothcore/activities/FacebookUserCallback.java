/*
 * Fills the share screen's account name and profile picture from the Graph user request. If the
 * response carries an error, it clears the active session's token and closes the share screen.
 */
package com.bravebex.boothcore.activities;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.bravebex.appclass.ResourceIds;

final class FacebookUserCallback implements Request.GraphUserCallback {
	final FacebookShareActivity activity;
	
	FacebookUserCallback(FacebookShareActivity a) {
		this.activity = a;
	}
	
	@Override
	public final void onCompleted(GraphUser user, Response response) {
	    // The two checks are independent. A non-null user together with an error response fills
	    // the profile and then closes the screen.
	    if (Session.getActiveSession() != null && user != null) {
	        activity.accountName.setText(user.getName());
	        ProfilePictureView profilePictureView =
	                (ProfilePictureView) activity.findViewById(ResourceIds.getViewId("profil_image"));
	        profilePictureView.setProfileId(user.getId());
	    }
	    // In case of error getting facebook user - close Facebook Share Activity
	    if (response.getError() != null) {
	        Session.getActiveSession().closeAndClearTokenInformation();
            activity.finish();
	    }
    }
}
