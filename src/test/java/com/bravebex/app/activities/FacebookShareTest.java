/*
 * Robolectric tests of sharing a result photo through the Facebook screen. post walks from the
 * result screen's Facebook button to the share screen, types a message and presses post. The tests
 * then read what was stored back from GraphStore records. They check a successful post, a store
 * that cannot be written and a photo that cannot be read. The failure cases share
 * assertNothingPosted.
 */
package com.bravebex.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.baldbooth.R;
import com.facebook.GraphStore;
import com.facebook.Session;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Every test starts with no active Session, so the publish_actions permission seen after
		// posting comes from the test's own flow.
		Session.setActiveSession(null);
		// Puts the result photo named by ResultActivityTest.ID in place for the result screen to
		// show.
		ResultActivityTest.writeImage();
	}

	/** Result screen, Facebook button, share screen: a message typed and posted. */
	private mFacebookShareActivity post() {
		return post(true);
	}

	private mFacebookShareActivity post(boolean photoReadable) {
		mResultActivity result = Robolectric.buildActivity(mResultActivity.class).setup().get();
		if (!photoReadable) {
			// The file is deleted after the result screen is up, so only the share screen's later
			// read fails.
			assertTrue(new File(BoothConstants.filesDir + ResultActivityTest.ID + "_r.jpg").delete());
		}
		result.findViewById(R.id.facebookButton).performClick();
		// Pressing the Facebook button must leave the result screen's sensor running.
		assertFalse(result.sensorPaused);
		Intent started = shadowOf(result).getNextStartedActivity();
		assertEquals(mFacebookShareActivity.class.getName(), started.getComponent().getClassName());
		mFacebookShareActivity share = Robolectric.buildActivity(mFacebookShareActivity.class, started).setup().get();
		// The share screen must show the JVM's user.name property as the account name.
		assertEquals(System.getProperty("user.name"), ((TextView) share.findViewById(R.id.accountName)).getText().toString());
		((EditText) share.findViewById(R.id.messageEditText)).setText("Bald at last");
		share.findViewById(R.id.postButton).performClick();
		return share;
	}

	@Test
	public void postReachesTheStoreAndCloses() throws Exception {
		mFacebookShareActivity share = post();
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		List<JSONObject> records = GraphStore.records(context);
		// Two records, in order: the photo upload, then the action that refers to it.
		assertEquals(2, records.size());
		JSONObject photo = records.get(0);
		assertEquals("me/photos", photo.getString("path"));
		assertEquals("Bald at last", photo.getString("message"));
		assertEquals(600, photo.getInt("height"));
		JSONObject action = records.get(1);
		assertEquals("me/baldbooth:take", action.getString("path"));
		// The action's image url must equal the photo's source, which ties the two records
		// together.
		assertEquals(photo.getString("source"), action.getJSONArray("image").getJSONObject(0).getString("url"));
		assertTrue(action.getJSONObject("person").getString("url").contains("og:title=someone&og:description=Bald at last"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void aStoreThatCannotBeWrittenShowsTheError() throws Exception {
		// A plain file named pictures inside the store folder stops the store from writing there,
		// so the post fails.
		File pictures = new File(GraphStore.dir(context), "pictures");
		pictures.getParentFile().mkdirs();
		assertTrue(pictures.createNewFile());
		mFacebookShareActivity share = post();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("the graph store cannot be written"));
		assertNothingPosted(share);
	}

	@Test
	public void aPhotoThatCannotBeReadShowsTheError() throws Exception {
		mFacebookShareActivity share = post(false);
		// An unreadable photo must show the app's read error string.
		assertEquals(context.getString(R.string.error_read_sd_card), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNothingPosted(share);
	}

	/** The sending dialog is closed, the store holds nothing and the screen stays. */
	private void assertNothingPosted(mFacebookShareActivity share) throws Exception {
		Dialog progress = null;
		// Keeps the last ProgressDialog shown, so at least one must have been shown or the check
		// below throws.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			progress = dialog instanceof ProgressDialog ? dialog : progress;
		}
		// The sending dialog must be closed even though the post failed.
		assertFalse(progress.isShowing());
		assertEquals(0, GraphStore.records(context).size());
		assertFalse(share.isFinishing());
	}
}
