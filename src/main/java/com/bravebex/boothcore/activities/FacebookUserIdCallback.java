/*
 * Handles the response to the photo upload. It reads the new photo's id and runs a second Graph
 * request for that id, handled by FacebookPhotoLinkCallback. On error it shows the message and
 * dismisses the loading dialog.
 */
package com.bravebex.boothcore.activities;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.bravebex.boothcore.utils.Dialogs;

final class FacebookUserIdCallback implements Request.Callback {
	final FacebookShareActivity activity;
	private final Session session;

	FacebookUserIdCallback(FacebookShareActivity a, Session session) {
		this.activity = a;
		this.session = session;
	}

	@Override
	public final void onCompleted(Response response) {
        if (response.getError() != null) {
            Dialogs.create(activity, response.getError().getErrorMessage()).show();
            activity.loadingDialog.dismiss();
        } else {
            // Id of the uploaded photo
            String imageID = response.getGraphObject().getProperty("id").toString();

            // Prepare and execute request - retrieve the link of the photo on facebook website
            Request request2 = Request.newGraphPathRequest(session, imageID,
                    new FacebookPhotoLinkCallback(this, session));
            // executeAndWait runs the link request synchronously and blocks the calling thread
            // until it completes.
            request2.executeAndWait();
        }
    }
}
