/*
 * Closes the share flow after its last Graph request. On error it shows the message and keeps the
 * share screen open; otherwise it closes the screen. The loading dialog is dismissed in both
 * cases.
 */
package com.bravebex.boothcore.activities;

import com.facebook.Request;
import com.facebook.Response;
import com.bravebex.boothcore.utils.Dialogs;

final class FacebookFinishCallback implements Request.Callback {

    final FacebookShareActivity activity;

    FacebookFinishCallback(FacebookShareActivity a) {
		this.activity = a;
	}

    @Override
    public final void onCompleted(Response response) {
        if (response.getError() != null) {
            Dialogs.create(activity, response.getError().getErrorMessage()).show();
            activity.loadingDialog.dismiss();
        } else {
            activity.loadingDialog.dismiss();
            activity.finish();
        }
    }
}
