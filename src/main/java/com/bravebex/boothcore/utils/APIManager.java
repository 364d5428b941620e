/*
 * Singleton that reads the counters from AppPrefs and the version from BoothState, encodes them as
 * a form body and POSTs it. getInstance must be called with a context before sendData, which
 * blocks on the network with 5 s connect and read timeouts.
 */
package com.bravebex.boothcore.utils;

import android.content.Context;

import com.bravebex.appclass.ResourceIds;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the stats server, whose address is the string resource stats_server_url.
 */
public final class APIManager {

	private static APIManager instance;

	private Context context;

	private APIManager() {
	}

	/** The single instance, which keeps the latest application context. */
	public static synchronized APIManager getInstance(Context context) {
		if (instance == null) {
			instance = new APIManager();
		}
		// Keeps the application context, not the caller's, so an activity passed in is not held by
		// the static instance.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * POSTs the usage stats to &lt;stats_server_url&gt;stats as a form
	 * (version=&lt;versionName&gt;&amp;use_count=&lt;n&gt;&amp;send_count=&lt;n&gt;).
	 *
	 * @return the HTTP status code, or -1 when the server can't be reached
	 */
	public int sendData() {
		AppPrefs prefs = AppPrefs.getInstance(context);
		try {
			// Only the version is URL-encoded; the counts are ints and need no encoding.
			String body = "version=" + URLEncoder.encode(BoothState.getInstance(context).getVersion(), "UTF-8")
					+ "&use_count=" + prefs.getUseCount()
					+ "&send_count=" + prefs.getSendCount();
			byte[] bytes = body.getBytes("UTF-8");

			String url = context.getString(ResourceIds.getStringId("stats_server_url")) + "stats";
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Fixed-length mode needs the exact byte count, which is why the body is turned into
			// bytes first.
			connection.setFixedLengthStreamingMode(bytes.length);
			try {
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
				// Sends the request and waits for the status; a 4xx or 5xx is returned as is, not
				// as -1.
				return connection.getResponseCode();
			} finally {
				// Runs whether the write or the status read throws.
				connection.disconnect();
			}
		} catch (IOException e) {
			// Bad URLs, timeouts and refused connections are all IOExceptions and end here.
			return -1;
		}
	}
}
