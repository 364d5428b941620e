/*
 * Thin wrapper over one SharedPreferences file. Each getter reads a key with a fixed default, and
 * each setter commits one change with apply(), which updates memory at once and writes to disk in
 * the background. getInstance builds a new wrapper per call, but all wrappers share the same
 * underlying preferences, so a value written through one is seen by the others.
 */
package com.bravebex.boothcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravebex.appclass.BoothConstants;

/**
 * The app's saved settings and counters, one preference per value, in the SharedPreferences
 * named BoothConstants.getSettingsName().
 */
public class AppPrefs {

	/**
	 * These key strings are what is stored on the device; renaming one makes its saved value
	 * unreachable, and its getter then returns the default.
	 */
	private static final String IMAGE_NAME = "image_name";
	private static final String RENDER_STATE = "render_state";
	private static final String SHOW_AD = "show_ad";
	private static final String USE_COUNT = "use_count";
	private static final String LAST_STATS_SEND_TIME = "last_stats_send_time";
	private static final String SEND_COUNT = "send_count";
	private static final String FACEBOOK_TOKEN = "facebook_token";

	private final SharedPreferences prefs;

	private AppPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static AppPrefs getInstance(Context context) {
		// Uses the application context and MODE_PRIVATE, so only this app can read the file.
		return new AppPrefs(context.getApplicationContext()
				.getSharedPreferences(BoothConstants.getSettingsName(), Context.MODE_PRIVATE));
	}

	/** The id (a timestamp) of the current image, or null when none is chosen. */
	public String getImageName() {
		return prefs.getString(IMAGE_NAME, null);
	}

	public void setImageName(String name) {
		prefs.edit().putString(IMAGE_NAME, name).apply();
	}

	/** "rendered" or "original": which version of the current image is shown; "rendered" when unset. */
	public String getRenderState() {
		return prefs.getString(RENDER_STATE, "rendered");
	}

	public void setRenderState(String state) {
		prefs.edit().putString(RENDER_STATE, state).apply();
	}

	/** Whether the home screen should show an interstitial ad on its next start. */
	public boolean shouldShowAd() {
		return prefs.getBoolean(SHOW_AD, false);
	}

	public void setShowAd(boolean show) {
		prefs.edit().putBoolean(SHOW_AD, show).apply();
	}

	/** How many times the app has been used. */
	public int getUseCount() {
		return prefs.getInt(USE_COUNT, 0);
	}

	public void incrementUseCount() {
		// apply() updates memory at once, so two calls in a row from one thread take the count
		// from 0 to 2.
		prefs.edit().putInt(USE_COUNT, getUseCount() + 1).apply();
	}

	/** When the usage stats were last sent, in milliseconds since the epoch; 0 when never. */
	public long getLastStatsSendTime() {
		return prefs.getLong(LAST_STATS_SEND_TIME, 0L);
	}

	public void setLastStatsSendTime(long time) {
		prefs.edit().putLong(LAST_STATS_SEND_TIME, time).apply();
	}

	/** How many times the usage stats have been sent. */
	public int getSendCount() {
		return prefs.getInt(SEND_COUNT, 0);
	}

	public void incrementSendCount() {
		prefs.edit().putInt(SEND_COUNT, getSendCount() + 1).apply();
	}

	/** The saved Facebook access token, or null when unset. */
	public String getFacebookToken() {
		return prefs.getString(FACEBOOK_TOKEN, null);
	}

	public void clearFacebookToken() {
		prefs.edit().remove(FACEBOOK_TOKEN).apply();
	}

	/** Forgets the current image and which version of it was shown. */
	public void reset() {
		// Both keys are removed in one edit, so they go together; afterwards getImageName returns
		// null and getRenderState returns "rendered" again.
		prefs.edit().remove(IMAGE_NAME).remove(RENDER_STATE).apply();
	}
}
