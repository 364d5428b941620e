/*
 * Sets up two thumbnails, launches the app's launcher activity in Robolectric and draws its window
 * into a PNG. The test makes no assertions, so it fails only if launching, drawing or writing
 * throws.
 */
package com.bravebex.baldbooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.boothcore.utils.BitmapScaler;
import com.bravebex.boothcore.utils.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the activity that the manifest names as launcher, lets it run, and writes a
 * screenshot of its screen to target/screenshots/home.png. Two thumbnails stand for earlier
 * results, so the grid has something to show. Run with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap thumb = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		thumb.eraseColor(Color.rgb(200, 150, 120));
		// The _r and _o suffixes give the grid one rendered entry and one original entry.
		ImageLoader.saveBitmap(thumb, BoothConstants.thumbsDir, "1000_r.jpg", Bitmap.CompressFormat.JPEG, 90);
		thumb.eraseColor(Color.rgb(90, 120, 170));
		ImageLoader.saveBitmap(thumb, BoothConstants.thumbsDir, "2000_o.jpg", Bitmap.CompressFormat.JPEG, 90);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class is read from the manifest at run time, so renaming it needs no change
		// here.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Idling runs the work posted during startup before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which setup() has already measured.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The system property "screenshot" overrides the output path.
		File out = new File(System.getProperty("screenshot", "target/screenshots/home.png"));
		// The parent folders are created first, because FileOutputStream does not create them.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}
