/*
 * Static helpers around AdDatabase. getType asks whether any ad is stored. update fetches the
 * server list, builds every row in memory, and only then replaces the table. Both open the
 * database; update also blocks on HTTP, so it belongs off the main thread.
 */
package com.bravebex.boothcore.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravebex.appclass.ResourceIds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Which ad is due, and the refill of AdDatabase from the stats server's ad list
 * (GET &lt;stats_server_url&gt;ads: a JSON array of objects with the keys id, type, title,
 * image_url, link_url, width, height, position).
 */
public final class AdState {

	private AdState() {
	}

	/** 1 while AdDatabase holds an ad, else 0. */
	public static int getType(Context context) {
		Cursor cursor = new AdDatabase(context).getCursor();
		// Counts the one-row cursor from getCursor, so the result is 0 or 1 however many ads are
		// stored.
		int type = cursor.getCount() > 0 ? 1 : 0;
		cursor.close();
		return type;
	}

	/**
	 * Replaces the stored ads by the server's list. When the server can't be reached or its
	 * answer can't be read, the stored ads stay as they are.
	 */
	public static void update(Context context) {
		String url = context.getString(ResourceIds.getStringId("stats_server_url")) + "ads";
		List<ContentValues> ads = new ArrayList<ContentValues>();
		try {
			JSONArray list = new JSONArray(download(url));
			for (int i = 0; i < list.length(); i++) {
				JSONObject ad = list.getJSONObject(i);
				ContentValues values = new ContentValues();
				// id and type use getString, so a missing one throws JSONException and the whole
				// update is dropped; the other keys fall back to "" or 0.
				values.put("id", ad.getString("id"));
				values.put("title", ad.optString("title"));
				values.put("image_url", ad.optString("image_url"));
				values.put("link_url", ad.optString("link_url"));
				values.put("width", ad.optInt("width"));
				values.put("height", ad.optInt("height"));
				// Without a position, the ad's index in the list is used: the third entry gets 2.
				values.put("position", ad.optInt("position", i));
				values.put("type", ad.getString("type"));
				ads.add(values);
			}
		} catch (IOException e) {
			return;
		} catch (JSONException e) {
			return;
		}
		// Reached only after the whole list has parsed; an empty array here clears all stored ads.
		new AdDatabase(context).replaceAds(ads);
	}

	private static String download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try {
			// Any status other than 200 becomes an IOException, so update keeps the stored ads.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
