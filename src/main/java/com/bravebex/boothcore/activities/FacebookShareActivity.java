/*
 * Shares the current booth photo to Facebook through the SDK's Session and Request API. onCreate
 * wires the buttons, starts an asynchronous "me" request and shows the saved thumbnail. Pressing
 * post shows a spinner and calls handleAnnounce, which uploads at once if the active session holds
 * publish_actions and otherwise asks for it. When the session reports OPENED_TOKEN_UPDATED,
 * onSessionStateChange retries through tokenUpdated while pendingAnnounce is set.
 * postOpenGraphActionWithPhotoURL posts a separate Open Graph action. uiHelper has to receive
 * every lifecycle call and activity result for the session to work.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.BitmapScaler;
import com.bravebex.boothcore.utils.Dialogs;
import com.bravebex.boothcore.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShareActivity extends Activity implements View.OnClickListener {

	/**
	 * Assigned in onClick just before handleAnnounce, so it is the spinner that uploadPhoto
	 * dismisses when the photo cannot be read.
	 */
	Dialog				loadingDialog;
	private Button decoButton;
	private Button		postButton;
	private EditText	messageEditText;
	private EditText	messageWhoText;
	TextView			accountName;

	/**
	 * Set only while a publish permission request is outstanding; tokenUpdated retries the post
	 * only while it is true.
	 */
	private boolean			pendingAnnounce;
	/**
	 * Request code attached to the permission request; its result comes back through
	 * onActivityResult into uiHelper.
	 */
	private static final int	REAUTH_ACTIVITY_CODE	= 100;
	/**
	 * Permission the active session must hold before uploadPhoto is called.
	 */
	private static final List<String>	PERMISSIONS		= Arrays.asList("publish_actions");
	/**
	 * Created in onCreate with callback, then fed onActivityResult, onPause and onResume so the
	 * SDK can drive the session.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * True between onResume and onPause.
	 */
	private boolean				isResumed;
	private Session.StatusCallback callback	= new FacebookSessionCallback(this);

	/*
	 * Uploads the photo when the active session already holds the publish
	 * permission, otherwise requests it and retries once the token is updated.
	 */
	private void handleAnnounce() {
		// Cleared on every call, so each token update causes at most one retry; it is set again
		// only if the permission is still missing.
		pendingAnnounce = false;
		Session session = Session.getActiveSession();
		// Without an open active session the call does nothing.
		if (session != null && session.isOpened()) {
			// Every entry of PERMISSIONS must already be granted before the upload runs.
			if (session.getPermissions().containsAll(PERMISSIONS)) {
				uploadPhoto(session);
			}
			else {
				pendingAnnounce = true;
				requestPublishPermissions(session);
			}
		}
	}

	// Uploads the current photo, scaled down to at most 600 pixels high, to the
	// user's photos together with the typed message.
	@SuppressWarnings("deprecation")
	private void uploadPhoto(final Session session) {
		try {
			Bitmap photo;

			// A "rendered" state selects the "_r" file and any other state selects "_o", the same
			// choice onCreate makes for the thumbnail, but read from filesDir rather than
			// thumbsDir.
			if (AppPrefs.getInstance(getApplicationContext()).getRenderState().equals("rendered")) {
				photo = ImageLoader
						.loadBitmap(BoothConstants.filesDir +
								AppPrefs.getInstance(getApplicationContext()).getImageName() + "_r"
								+
								".jpg", 0);
			}
			else {
				photo = ImageLoader
						.loadBitmap(BoothConstants.filesDir +
								AppPrefs.getInstance(getApplicationContext()).getImageName() + "_o"
								+
								".jpg", 0);
			}

			// Keeps the aspect ratio: a 1200x1800 photo becomes 1200*600/1800 = 400 wide, so
			// 400x600. Multiplying before dividing avoids losing the fraction early.
			if (photo.getHeight() > 600)
			{
				photo = BitmapScaler.scale(photo, photo.getWidth() * 600 / photo.getHeight(),
						600);
			}

			// Receives the response to the photo POST, together with the session it was sent with.
			FacebookUserIdCallback requestCallback = new FacebookUserIdCallback(
					this, session);

			Bundle parameters = new Bundle(1);
			parameters.putParcelable("picture", photo);

			// POSTs the bitmap as "picture" to the me/photos Graph path.
			Request photoRequest = new Request(session,
					"me/" +
							"photos", parameters, HttpMethod.POST, requestCallback);
			// The name only takes effect when the request is sent as part of a batch.
			photoRequest.setBatchEntryName("photopost");
			final Bundle postParams = photoRequest.getParameters();
			// The typed text travels in the same POST as the "message" parameter.
			postParams.putString("message", messageEditText.getText().toString());
			// Runs synchronously; the request callback has run by the time this returns.
			photoRequest.executeAndWait();

		}
		catch (ExternalStorageReaderException e) {
			// Dismiss the spinner first so only the error dialog stays on screen.
			loadingDialog.dismiss();
			Dialogs.create(this, getString(ResourceIds.getStringId("error_read_sd_card"))).show();
		}
	}

	// Retries a pending upload once the session token has been updated with
	// the requested permission.
	final void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Only OPENED_TOKEN_UPDATED on an open session triggers a retry; other states and the
		// exception argument are ignored.
		if ((session != null) && session.isOpened()) {
			if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				tokenUpdated();
			}
		}
	}

	/**
	 * Typed view over a GraphObject: GraphObject.Factory maps getUrl and setUrl onto the object's
	 * "url" property.
	 */
	interface SCOGPerson extends GraphObject {
		// Get or set a property on this object using "getProperty" and
		// "setProperty"
		public String getUrl();

		public void setUrl(String url);
	}

	/**
	 * Action object whose person and image accessors map onto the "person" and "image" properties.
	 */
	interface SCOGBoothedPersonAction extends GraphObject {
		// Get or set a property on this object using "getProperty" and
		// "setProperty"
		public SCOGPerson getPerson();

		public void setPerson(SCOGPerson person);

		public java.util.List<org.json.JSONObject> getImage();

		public void setImage(List<JSONObject> urlImage);
	}

	// Creates the Open Graph person object pointing to the repeater page that
	// carries the title, description, image and page url.
	private SCOGPerson personObjectForPerson(String personTitle,
			String personImageUrl, String pageUrl) {

		SCOGPerson person = GraphObject.Factory.create(SCOGPerson.class);

		// The query joins the app id, og:type as namespace and object type separated by a colon,
		// the given title, the current message text as description, the image url and the page
		// url.
		person.setUrl("http://" + "fb.sharing.example" + "/repeater.php" + "?"
				+ "fb:app_id=" + getString(ResourceIds.getStringId("facebook_app_id"))
				+
				"&" + "og:type=" + getString(ResourceIds.getStringId("facebook_namespace"))
				+
				":" + getString(ResourceIds.getStringId("facebook_object_type")) + "&"
				+
				"og:title="
				+ personTitle + "&"
				+
				"og:description=" + messageEditText.getText() + "&"
				+
				"og:image=" + personImageUrl + "&"
				+
				"url=" + pageUrl);

		return person;
	}

	// Creates open graph action request, with the image added if specified, and
	// posts the request.
	final void postOpenGraphActionWithPhotoURL(Session session, String imageURL, String pageURL) {

		// An empty who field gives the title "someone".
		SCOGPerson person = personObjectForPerson((!messageWhoText.getText().toString()
				.equals("")) ? messageWhoText
				.getText().toString() : "someone", imageURL, pageURL);

		SCOGBoothedPersonAction boothActionObject =
				GraphObject.Factory.create(SCOGBoothedPersonAction.class);

		boothActionObject.setPerson(person);
		// The image list is attached only when a url is given; the person object is set either
		// way.
		if (imageURL != null)
		{
			try {
				JSONObject jsonObjectImage = new JSONObject();
				jsonObjectImage.put("url", imageURL);

				List<JSONObject> fbPhotoObjectUrlImage = new ArrayList<JSONObject>();
				fbPhotoObjectUrlImage.add(jsonObjectImage);

				boothActionObject.setImage(fbPhotoObjectUrlImage);
			}
			catch (JSONException e) {
				// On a JSON error the action is still posted, just without an image.
				e.printStackTrace();
			}
		}

		// Posts asynchronously to me/<namespace>:<action type>; FacebookFinishCallback gets the
		// result.
		Request
				.executePostRequestAsync(session, "me/" +

						getString(ResourceIds.getStringId("facebook_namespace"))
						+
						":" +

						getString(ResourceIds.getStringId("facebook_action_type")),

				boothActionObject, new FacebookFinishCallback(this));

	}

	// Helper method to show authorization UI
	private void requestPublishPermissions(Session session) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					this,
					PERMISSIONS);
			// The request code routes the login result back as REAUTH_ACTIVITY_CODE.
			session.requestNewPublishPermissions(newPermissionsRequest.setRequestCode(REAUTH_ACTIVITY_CODE));
		}
	}

	// Called when a token is successfully updated. Re-runs handleAnnounce when
	// a post is still pending.
	private void tokenUpdated() {
		if (pendingAnnounce) {
			handleAnnounce();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the session never learns the outcome of the permission request.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View clicked) {
		// Closes the session, clears its cached token and leaves the screen.
		if (clicked.getId() == decoButton.getId()) {
			Session session = Session.getActiveSession();
			session.closeAndClearTokenInformation();
			finish();
		}
		else if (clicked.getId() == postButton.getId()) {
			String sending = getString(ResourceIds.getStringId("sending"));
			// Not cancelable, so the user cannot dismiss it while the post runs.
			ProgressDialog progressdialog = new ProgressDialog(this);
			progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressdialog.setMessage(sending);
			progressdialog.setCancelable(false);
			loadingDialog = progressdialog;
			loadingDialog.show();
			handleAnnounce();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResourceIds.getLayoutId("share_activity"));

		// Created before the active session is read below; onSaveInstanceState saves the session
		// into the bundle passed in here.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		Session session = Session.getActiveSession();

		decoButton = (Button) findViewById(ResourceIds.getViewId("decoButton"));
		decoButton.setOnClickListener(this);
		postButton = (Button) findViewById(ResourceIds.getViewId("postButton"));
		postButton.setOnClickListener(this);
		messageWhoText = (EditText) findViewById(ResourceIds.getViewId("messageWhoText"));
		messageEditText = (EditText) findViewById(ResourceIds.getViewId("messageEditText"));
		accountName = (TextView) findViewById(ResourceIds.getViewId("accountName"));

		// Fetches the signed-in user asynchronously; FacebookUserCallback receives the result.
		Request.executeMeRequestAsync(session, new FacebookUserCallback(this));

		try {

			ImageView imageView = (ImageView) findViewById(ResourceIds.getViewId("thumbImageView"));

			// Same "_r"/"_o" choice as in uploadPhoto, but from thumbsDir.
			if (AppPrefs.getInstance(getApplicationContext()).getRenderState().equals("rendered")) {
				imageView.setImageBitmap(ImageLoader
						.loadBitmap(BoothConstants.thumbsDir +
								AppPrefs.getInstance(getApplicationContext()).getImageName() + "_r"
								+
								".jpg", 0));
			}
			else {
				imageView.setImageBitmap(ImageLoader
						.loadBitmap(BoothConstants.thumbsDir +
								AppPrefs.getInstance(getApplicationContext()).getImageName() + "_o"
								+
								".jpg", 0));
			}
		}
		catch (ExternalStorageReaderException e) {
			// An unreadable thumbnail closes the screen.
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		isResumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		isResumed = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the active session in the state bundle so a recreated activity gets it back.
		Session.saveSession(Session.getActiveSession(), outState);
	}
}
