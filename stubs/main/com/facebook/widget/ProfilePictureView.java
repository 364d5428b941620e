// Stand-in for the social network SDK (sign-in and Graph API): the profile picture view. The
// local account has no picture, so it only keeps the profile id it is given.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {
	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The SDK's view fetches and shows that profile's picture; here the image is left as it was.
	 */
	public final void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public final String getProfileId() {
		return profileId;
	}
}
