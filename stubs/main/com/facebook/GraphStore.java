// Stand-in for the social network SDK (sign-in and Graph API): the local store that plays the
// Graph service. It keeps what is posted in a folder of the app's files dir and answers from it.
package com.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder getFilesDir()/graph-store: account.json (id and name of the local account),
 * records/&lt;id&gt;.json (each posted object) and pictures/&lt;id&gt;.jpg (each posted photo).
 */
public final class GraphStore {
	private static final String ACCOUNT_ID = "100";
	private static final int FIRST_RECORD_ID = 101;

	private final File root;

	private GraphStore(Context context) {
		root = dir(context);
	}

	/** The store's folder. */
	public static File dir(Context context) {
		return new File(context.getFilesDir(), "graph-store");
	}

	/** The stored records (posted photos and objects), oldest first; none when nothing is stored. */
	public static List<JSONObject> records(Context context) throws IOException, JSONException {
		File[] files = new File(dir(context), "records").listFiles();
		List<JSONObject> records = new ArrayList<JSONObject>();
		if (files == null) {
			return records;
		}
		Arrays.sort(files, (a, b) -> Integer.compare(number(a), number(b)));
		for (File file : files) {
			records.add(read(file));
		}
		return records;
	}

	/** Makes the local account at the first sign-in; a store that can't be written is told later. */
	static void signIn(Context context) {
		try {
			new GraphStore(context).account();
		}
		catch (IOException | JSONException e) {
			// The "me" request answers the error.
		}
	}

	/** Answers a request of an open session from the store. */
	static Response answer(Session session, String path, Bundle parameters, GraphObject body,
			HttpMethod method) {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("the session is not open"));
		}
		try {
			GraphStore store = new GraphStore(session.getContext());
			JSONObject answer;
			if (method == HttpMethod.GET) {
				answer = store.get(path);
			}
			else if (method == HttpMethod.POST) {
				if (!session.getPermissions().contains("publish_actions")) {
					throw new IOException("posting needs the publish_actions permission");
				}
				answer = store.post(path, parameters, body);
			}
			else {
				// DELETE is refused here, although HttpMethod lists it and the Graph service
				// serves deletes.
				throw new IOException(method + " is not served by this stand-in");
			}
			return new Response(GraphObject.Factory.create(answer, GraphObject.class), null);
		}
		catch (IOException | JSONException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}

	private JSONObject account() throws IOException, JSONException {
		File file = new File(root, "account.json");
		if (file.isFile()) {
			return read(file);
		}
		JSONObject account = new JSONObject();
		account.put("id", ACCOUNT_ID);
		// The name is the JVM's user.name property, not a profile name as the Graph service gives.
		account.put("name", System.getProperty("user.name"));
		write(file, account.toString().getBytes(StandardCharsets.UTF_8));
		return account;
	}

	private JSONObject get(String path) throws IOException, JSONException {
		JSONObject account = account();
		// Any other path is read as a record id, so edges such as "me/friends" give an error here
		// instead of data.
		if (path.equals("me") || path.equals(account.getString("id"))) {
			return account;
		}
		File file = new File(new File(root, "records"), path + ".json");
		if (!file.isFile()) {
			throw new IOException("Object with id '" + path + "' does not exist");
		}
		return read(file);
	}

	@SuppressWarnings("deprecation")
	private JSONObject post(String path, Bundle parameters, GraphObject body)
			throws IOException, JSONException {
		File records = new File(root, "records");
		String[] names = records.list();
		// Ids are 101 plus the number of stored records, for example 101 for the first post, 102
		// for the next; they are small sequential numbers, not ids issued by the Graph service.
		String id = String.valueOf(FIRST_RECORD_ID + (names == null ? 0 : names.length));
		File recordFile = new File(records, id + ".json");
		JSONObject record;
		if (path.equals("me/photos")) {
			Bitmap picture = parameters.getParcelable("picture");
			if (picture == null) {
				throw new IOException("a photo post needs a picture");
			}
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			File pictureFile = new File(new File(root, "pictures"), id + ".jpg");
			write(pictureFile, jpeg.toByteArray());
			record = new JSONObject();
			record.put("message", parameters.getString("message"));
			record.put("width", picture.getWidth());
			record.put("height", picture.getHeight());
			// Both source and link point to local files, where the Graph service gives web URLs.
			record.put("source", "file://" + pictureFile.getAbsolutePath());
			// The photo's page is its stored record.
			record.put("link", "file://" + recordFile.getAbsolutePath());
		}
		else {
			record = body != null ? new JSONObject(body.getInnerJSONObject().toString())
					: new JSONObject();
		}
		record.put("id", id);
		record.put("path", path);
		record.put("from", account());
		write(recordFile, record.toString().getBytes(StandardCharsets.UTF_8));
		JSONObject answer = new JSONObject();
		answer.put("id", id);
		return answer;
	}

	private static void write(File file, byte[] content) throws IOException {
		File folder = file.getParentFile();
		try {
			if (!folder.isDirectory() && !folder.mkdirs()) {
				throw new IOException("no folder " + folder);
			}
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(content);
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			throw new IOException("the graph store cannot be written: " + e.getMessage(), e);
		}
	}

	private static JSONObject read(File file) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	private static int number(File record) {
		String name = record.getName();
		return Integer.parseInt(name.substring(0, name.length() - ".json".length()));
	}
}
