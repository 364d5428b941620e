/*
 * Handles the Graph lookup of the uploaded photo. It reads the photo's "source" and "link"
 * properties and passes them, with the session, to the share activity to post an Open Graph
 * action. On error it shows the message and dismisses the loading dialog.
 */
package com.bravebex.boothcore.activities;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.bravebex.boothcore.utils.Dialogs;

final class FacebookPhotoLinkCallback implements Request.Callback {
    private final Session session;
	final FacebookUserIdCallback parent;

	FacebookPhotoLinkCallback(FacebookUserIdCallback a, Session session) {
		this.parent = a;
		this.session = session;
	}

	@Override
	public final void onCompleted(Response response) {
	    if (response.getError() != null) {
            Dialogs.create(this.parent.activity, response.getError().getErrorMessage()).show();
            this.parent.activity.loadingDialog.dismiss();
        } else {
            // Retrieve the photo URL
            String sourceURL = (String) response.getGraphObject().getProperty("source");
            String linkURL = (String) response.getGraphObject().getProperty("link");

            // The share activity continues the request chain from here, so the loading dialog
            // stays up.
            this.parent.activity.postOpenGraphActionWithPhotoURL(session, sourceURL, linkURL);
        }
    }

}
