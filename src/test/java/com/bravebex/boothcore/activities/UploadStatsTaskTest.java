/*
 * Robolectric tests of the stats upload that runs when mHomeActivity starts. Each test launches
 * the activity, waits for its UploadStatsTask to finish, then checks the StatsServer log and what
 * AppPrefs and AdState hold. AsyncTask work runs on one background thread of the test's own so
 * that startHome() can wait for it. The second test starts no server, so the upload has nothing to
 * connect to.
 */
package com.bravebex.boothcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.boothcore.utils.AdDatabase;
import com.bravebex.boothcore.utils.AdState;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.stubs.StatsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UploadStatsTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final AppPrefs prefs = AppPrefs.getInstance(context);
	private final ExecutorService background = Executors.newSingleThreadExecutor();

	@Before
	public void setUp() {
		// Routes AsyncTask background work onto the test's single thread, so its end can be
		// awaited.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDown() {
		background.shutdownNow();
	}

	/** Starts the home screen and waits until its UploadStatsTask has run to the end. */
	private void startHome() throws Exception {
		Robolectric.buildActivity(mHomeActivity.class).setup();
		// The empty job finishes only after the work queued ahead of it on the single thread, so
		// get() returns once the task's background part is done. Idling the main looper then runs
		// the task's main-thread steps.
		background.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendsAtMostOnceIn24Hours() throws Exception {
		File ads = folder.newFile("ads.json");
		File log = new File(folder.getRoot(), "stats.log");
		Files.write(ads.toPath(), "[{\"id\":\"a1\",\"type\":\"fullscreen-ban\",\"position\":0}]".getBytes());
		StatsServer server = StatsServer.start(8089, ads, log);
		try {
			// Taken before the launch, so any send time recorded during the launch must be at
			// least this value.
			long before = System.currentTimeMillis();
			startHome();
			List<String> lines = Files.readAllLines(log.toPath());
			// The line carries send_count=0, yet the preference reads 1 afterwards, so the count
			// is sent before it is raised.
			assertEquals(Collections.singletonList("version=1.0&use_count=0&send_count=0"), lines);
			assertTrue(prefs.getLastStatsSendTime() >= before);
			assertEquals(1, prefs.getSendCount());
			assertEquals(1, AdState.getType(context));

			startHome();
			// This second launch falls within 24 hours of the first, so no new line is logged.
			assertEquals(1, Files.readAllLines(log.toPath()).size());

			// A day later it sends again, but the send count only ever rises from 0 to 1.
			prefs.setLastStatsSendTime(System.currentTimeMillis() - 86400001L);
			startHome();
			assertEquals(2, Files.readAllLines(log.toPath()).size());
			assertEquals(1, prefs.getSendCount());
		} finally {
			server.stop();
		}
	}

	@Test
	public void refusedConnectionChangesNothing() throws Exception {
		ContentValues ad = new ContentValues();
		ad.put("id", "a1");
		ad.put("type", "fullscreen-ban");
		// The ad is stored locally instead of served, and no StatsServer is started, so the upload
		// cannot connect.
		new AdDatabase(context).replaceAds(Collections.singletonList(ad));
		startHome();
		// 0 means that no send time was ever recorded.
		assertEquals(0L, prefs.getLastStatsSendTime());
		assertEquals(0, prefs.getSendCount());
		assertEquals(1, AdState.getType(context));
	}
}
