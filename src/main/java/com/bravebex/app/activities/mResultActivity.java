/*
 * Shows the booth's finished photo full-screen and lets the user share, save, delete or restart
 * from two slide-in menus. onCreate wires every button to onClick, loads the menu animations and
 * starts three timer objects. onResume loads the original and rendered bitmaps from the files
 * directory, and onPause recycles them, so both images exist only while the activity is in the
 * foreground. A strong accelerometer shake swaps the two bitmaps and records the choice in the
 * render state preference, which the sharing code also reads. The package-private flags and the
 * small setters armShake, markMenusRevealed, markMenusShown and onSessionStateHandled hold the
 * state that decides whether shakes and image taps take effect.
 */
package com.bravebex.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.baldbooth.R;
import com.bravebex.boothcore.activities.AdsActivity;
import com.bravebex.boothcore.activities.TwitterDownloadListener;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;
import com.bravebex.boothcore.utils.AdDatabase;
import com.bravebex.boothcore.utils.AdState;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.BitmapScaler;
import com.bravebex.boothcore.utils.Dialogs;
import com.bravebex.boothcore.utils.ImageLoader;

import java.io.File;

/**
 * Acts as its own click and sensor listener: onClick dispatches on view id, and onSensorChanged
 * receives accelerometer events only while registered, between onResume and onPause.
 */
public class mResultActivity extends Activity implements SensorEventListener, View.OnClickListener {

    private Animation menuBottomSlideDown;
    Animation menuBottomSlideUp;
    Animation shakeAnimation;
    Animation menuTopSlideDown;
    private Animation menuTopSlideUp;
    RelativeLayout menuTop;
    TableLayout menuBottom;
    private ImageView mainImageView;
    ImageView shakeImageView;
    private Button facebookButton;
    private Button twitterButton;
    private Button saveButton;
    private Button deleteButton;
    private Button restartButton;
    private Button mailButton;
    private Button shareButton;
    private Bitmap originalBitmap;
    private Bitmap renderedBitmap;
    /**
     * True while the menus have been hidden by an image tap; starts false.
     */
    boolean menuHidden = false;
    /**
     * Set by the first image tap, so the reveal branch in onClick runs at most once per activity
     * instance.
     */
    private boolean menuShownOnce = false;
    boolean menusRevealed = false;
    /**
     * Shakes are ignored until this is true; onSensorChanged clears it after each swap, and
     * armShake sets it again.
     */
    boolean shakeArmed = false;
    /**
     * While true, onSensorChanged ignores every event; it is set for the Facebook login and
     * cleared by onSessionStateHandled, by an already opened Facebook session and by the back key.
     */
    boolean sensorPaused = false;

    /**
     * The magnitudes of the latest and previous acceleration vectors, and shakeLevel, a decaying
     * sum of their differences that serves as the shake measure.
     */
    private float currentAcceleration;
    private float previousAcceleration;
    private float shakeLevel;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    private ShakeAnimationTimer shakeHintTimer;
    private ResultRevealTimer menuTimer;
    /**
     * Replaced by a fresh timer after each shake swap.
     */
    private ResultDelayTimer shakeTask;

    private Session facebookSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceIds.getLayoutId("result_activity"));

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Reuses the active Facebook session if there is one, otherwise creates an unopened one;
        // onActivityResult and the Facebook branch of onClick call methods on it, so it must not
        // be null.
        facebookSession = Session.getActiveSession();
        if (facebookSession == null) {
            facebookSession = new Session(getApplicationContext());
        }

        menuTop = (RelativeLayout) findViewById(ResourceIds.getViewId("menuTop"));
        menuBottom = (TableLayout) findViewById(ResourceIds.getViewId("menuBottom"));

        LinearLayout imageViewLayout = (LinearLayout) findViewById(R.id.imageViewLayout);
        // Display.getHeight gives the display height in pixels; both the container and the image
        // view are set to it so the photo fills the screen vertically.
        Display display = getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams params = imageViewLayout.getLayoutParams();
        params.height = display.getHeight();
        imageViewLayout.setLayoutParams(params);

        mainImageView = (ImageView) findViewById(ResourceIds.getViewId("mainImageView"));
        ViewGroup.LayoutParams params2 = mainImageView.getLayoutParams();
        params2.height = display.getHeight();
        mainImageView.setLayoutParams(params2);
        mainImageView.setOnClickListener(this);

        // The menus also get this listener, but onClick has no branch for their ids, so taps on
        // the menu background are consumed without effect.
        menuTop.setOnClickListener(this);
        menuBottom.setOnClickListener(this);

        restartButton = (Button) findViewById(ResourceIds.getViewId("restartButton"));
        restartButton.setOnClickListener(this);

        deleteButton = (Button) findViewById(ResourceIds.getViewId("deleteButton"));
        deleteButton.setOnClickListener(this);

        facebookButton = (Button) findViewById(ResourceIds.getViewId("facebookButton"));
        facebookButton.setOnClickListener(this);

        twitterButton = (Button) findViewById(ResourceIds.getViewId("twitterButton"));
        twitterButton.setOnClickListener(this);

        shareButton = (Button) findViewById(ResourceIds.getViewId("shareButton"));
        shareButton.setOnClickListener(this);

        mailButton = (Button) findViewById(ResourceIds.getViewId("mailButton"));
        mailButton.setOnClickListener(this);

        saveButton = (Button) findViewById(ResourceIds.getViewId("saveButton"));
        saveButton.setOnClickListener(this);

        menuBottomSlideDown = AnimationUtils.loadAnimation(this,
                ResourceIds.getAnimId("menu_bottom_slide_down"));
        menuBottomSlideUp = AnimationUtils.loadAnimation(this,
                ResourceIds.getAnimId("menu_bottom_slide_up"));
        menuTopSlideDown = AnimationUtils.loadAnimation(this,
                ResourceIds.getAnimId("menu_top_slide_down"));
        menuTopSlideUp = AnimationUtils.loadAnimation(this,
                ResourceIds.getAnimId("menu_top_slide_up"));

        shakeImageView = (ImageView) findViewById(ResourceIds.getViewId("shakeImageView"));
        shakeImageView.setVisibility(View.GONE);

        // All three timers are created with this activity and started together at creation;
        // menuTimer is cancelled by the first image tap, and shakeTask is replaced after every
        // shake swap.
        shakeHintTimer = new ShakeAnimationTimer(this);
        shakeHintTimer.start();

        menuTimer = new ResultRevealTimer(this);
        menuTimer.start();

        shakeTask = new ResultDelayTimer(this);
        shakeTask.start();

    }

    /**
     * Builds the path from filesDir and the stored image name, with the suffix _r for rendered, _o
     * for original and _s for the downscaled copy.
     */
    private File getSharedImageFile() {
        File imageFile = null;

        try {
            // Images taller than 600px are downscaled to a separate "_s" file before sharing
            if (ImageLoader.getDimensions(BoothConstants.filesDir +
                    AppPrefs.getInstance(getApplicationContext()).getImageName() + "_r.jpg").height > 600) {
                // The height test above always reads the _r file, even when the original is the
                // version loaded here.
                Bitmap fromFile;
                if (AppPrefs.getInstance(getApplicationContext()).getRenderState().equals("rendered")) {
                    fromFile = ImageLoader.loadBitmap(
                            BoothConstants.filesDir + AppPrefs.getInstance(getApplicationContext())
                                    .getImageName() + "_r.jpg", 0);
                } else {
                    fromFile = ImageLoader.loadBitmap(
                            BoothConstants.filesDir + AppPrefs.getInstance(getApplicationContext())
                                    .getImageName() + "_o.jpg", 0);
                }

                int scaleHeight = 600;
                // Keeps the aspect ratio with integer division: a 1200x900 source gives
                // 1200*600/900 = 800, and a 1000x1500 source gives 400.
                int scaleWidth = (fromFile.getWidth() * scaleHeight) / fromFile.getHeight();
                Bitmap scaled = BitmapScaler.scale(fromFile, scaleWidth, scaleHeight);

                // Compressed as JPEG at quality 70 into the same directory; the File built next
                // points at that copy.
                ImageLoader.saveBitmap(scaled, BoothConstants.filesDir,
                        AppPrefs.getInstance(getApplicationContext()).getImageName() + "_s.jpg",
                        Bitmap.CompressFormat.JPEG, 70);

                imageFile = new File(BoothConstants.filesDir
                        + AppPrefs.getInstance(getApplicationContext()).getImageName() + "_s.jpg");
            } else if (AppPrefs.getInstance(getApplicationContext()).getRenderState().equals("rendered")) {
                imageFile = new File(BoothConstants.filesDir
                        + AppPrefs.getInstance(getApplicationContext()).getImageName() + "_r.jpg");
            } else {
                imageFile = new File(BoothConstants.filesDir
                        + AppPrefs.getInstance(getApplicationContext()).getImageName() + "_o.jpg");
            }
        } catch (ExternalStorageReaderException e) {
            Dialogs.create(this, getString(ResourceIds.getStringId("error_read_sd_card"))).show();
        } catch (ExternalStorageWriterException e) {
            Dialogs.create(this, getString(ResourceIds.getStringId("error_write_sd_card"))).show();
        }
        // Null, after the error is shown, when a storage read or write exception is caught.
        return imageFile;
    }

    /**
     * Sends one ACTION_SEND intent with the subject, the HTML-rendered body and the image as
     * EXTRA_STREAM through a chooser; the mail and share buttons differ only in MIME type and
     * chooser title.
     */
    private void shareWithChooser(String type, String title) {
        Uri attachImage;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(ResourceIds.getStringId("email_subject")));
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml(getString(ResourceIds.getStringId("email_body"))));
        File imageFile = getSharedImageFile();
        // Nothing is launched when the image could not be read or written, because
        // getSharedImageFile has already shown the error dialog.
        if (imageFile == null) {
            return;
        }
        attachImage = Uri.fromFile(imageFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, attachImage);
        startActivity(Intent.createChooser(shareIntent, title));
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // the session callback has answered: shakes count again
    void onSessionStateHandled() {
        sensorPaused = false;
    }

    // end of the short delay: shakes are armed again
    void armShake() {
        shakeArmed = true;
    }

    // the menus are revealed: from now on taps toggle them
    void markMenusRevealed() {
        menusRevealed = true;
    }

    /**
     * Clears menuHidden, so the next image tap after the reveal hides the menus.
     */
    void markMenusShown() {
        menuHidden = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Facebook session so that a login started by openActiveSession
        // can complete.
        facebookSession.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Resets the stored preferences before leaving this screen.
        AppPrefs.getInstance(getApplicationContext()).reset();

        Intent intent = null;

        // Only ad type 1 is handled; for any other type intent stays null and the home screen is
        // opened.
        switch (AdState.getType(getApplicationContext())) {
            case 1:
                AdDatabase adDatabase;
                adDatabase = new AdDatabase(getApplicationContext());
                Cursor cursor = adDatabase.getCursor();
                // Column 7 of the current cursor row is compared with ad kind strings, and column
                // 0 is the id given to removeAd. An admob-interstitial entry is removed and
                // setShowAd is set, while a fullscreen-ban entry opens AdsActivity instead of
                // home.
                if (cursor.getString(7).compareTo("admob-interstitial") == 0) {
                    adDatabase.removeAd(cursor.getString(0));
                    AppPrefs.getInstance(getApplicationContext()).setShowAd(true);
                } else if (cursor.getString(7).compareTo("fullscreen-ban") == 0) {
                    intent = new Intent(this, AdsActivity.class);
                }
                break;
        }

        if (intent == null) {
            intent = new Intent(this, mHomeActivity.class);
            // CLEAR_TOP returns to an existing home instance in the task and closes the activities
            // above it, rather than stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(intent);
        finish();
    }

    public void onClick(View v) {
        // Each branch compares the clicked view's id with one field's id, so every button must
        // have been found in onCreate before a click arrives.
        if (v.getId() == restartButton.getId()) {
            onBackPressed();
        } else if (v.getId() == deleteButton.getId()) {
            // Deleting happens only through DeleteImagesListener on yes; the dialog is not
            // cancelable, so back cannot dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(ResourceIds.getStringId("delete_message")))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.yes),
                            new DeleteImagesListener(this))
                    .setNegativeButton(getString(android.R.string.no),
                            new CancelDialogOnClickListener(this));
            builder.create().show();
        } else if (v.getId() == facebookButton.getId()) {
            // A stored token is used once: it is cleared from the preferences, and this activity's
            // session becomes the active one.
            final String token = AppPrefs.getInstance(getApplicationContext()).getFacebookToken();
            if (token != null) {
                AppPrefs.getInstance(getApplicationContext()).clearFacebookToken();
                AccessToken.createFromExistingAccessToken(token, null, null, null, null);
                Session.setActiveSession(facebookSession);
            }

            // An unopened session starts a login with sensorPaused set, so shakes cannot swap the
            // image during the login; onSessionStateHandled clears it again. An opened session
            // goes straight to the share screen.
            if (!facebookSession.isOpened()) {
                sensorPaused = true;
                facebookSession = Session.openActiveSession(this, true, new FacebookSessionCallback(this));
            } else {
                Intent intent = new Intent(this, mFacebookShareActivity.class);
                startActivity(intent);
                sensorPaused = false;
            }
        } else if (v.getId() == twitterButton.getId()) {
            try {
                // Targets the Twitter app's posting activity by explicit class name; if that app
                // is missing, startActivity throws ActivityNotFoundException and the catch offers
                // a download.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setClassName("com.twitter.android",
                        "com.twitter.android.PostActivity");
                String message = getString(ResourceIds.getStringId("twitter_app")) + " ";
                share.putExtra(Intent.EXTRA_TEXT, message);
                Uri attachImage = Uri.fromFile(getSharedImageFile());
                share.putExtra(Intent.EXTRA_STREAM, attachImage);
                startActivity(share);
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(ResourceIds.getStringId("twitter_notice")))
                        .setCancelable(false)
                        .setPositiveButton("Back", new CancelDialogListener(this))
                        .setNegativeButton("Download Twitter", new TwitterDownloadListener(this));
                builder.create().show();
            }
        } else if (v.getId() == mailButton.getId()) {
            shareWithChooser("text/html", "Email:");
        } else if (v.getId() == shareButton.getId()) {
            shareWithChooser("image/jpeg", "Share:");
        } else if (v.getId() == saveButton.getId()) {
            // Saving is confirmed through a dialog that is not cancelable; SaveAndShareListener
            // handles yes.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(ResourceIds.getStringId("save_message")))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.yes),
                            new SaveAndShareListener(this))
                    .setNegativeButton(getString(android.R.string.no),
                            new CancelDialogClickListener(this));

            builder.create().show();
        } else if (v.getId() == mainImageView.getId()) {
            // The first tap, made before menusRevealed is true, cancels menuTimer and shows the
            // menu. menuShownOnce keeps this branch to a single use; later taps alternate hide and
            // show.
            if ((!menusRevealed) && (!menuShownOnce)) {
                menuTimer.cancel();
                menuShownOnce = true;
                menuTop.setVisibility(View.VISIBLE);
                menuBottom.setVisibility(View.VISIBLE);
                menuTop.startAnimation(menuTopSlideDown);
                menuBottom.startAnimation(menuBottomSlideUp);
                menuHidden = false;
            } else if (!menuHidden) {
                menuHidden = !menuHidden;
                menuTop.startAnimation(menuTopSlideUp);
                menuBottom.startAnimation(menuBottomSlideDown);
                menuTop.setVisibility(View.GONE);
                menuBottom.setVisibility(View.GONE);
            } else {
                // menuHidden flips on every tap after the reveal, so hiding and showing alternate.
                menuHidden = !menuHidden;
                menuTop.setVisibility(View.VISIBLE);
                menuBottom.setVisibility(View.VISIBLE);
                menuTop.startAnimation(menuTopSlideDown);
                menuBottom.startAnimation(menuBottomSlideUp);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("BaldBooth", "onKeyDown !!");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled here and reported as consumed, so the event never reaches the
            // default handling; sensorPaused is cleared before leaving.
            sensorPaused = false;
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering before the bitmaps are recycled means no later shake event can put a
        // recycled bitmap on the view.
        sensorManager.unregisterListener(this);
        // The view drops its reference first, so it never draws a bitmap that is about to be
        // recycled.
        mainImageView.setImageBitmap(null);
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
            renderedBitmap.recycle();
            renderedBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_UI asks for a rate suited to user interface updates.
        sensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_UI);

        try {
            // Both versions are loaded on each resume, so a shake can swap them without reading
            // the disk; the render state picks the one that is shown.
            originalBitmap = ImageLoader.loadBitmap(
                    BoothConstants.filesDir + AppPrefs.getInstance(getApplicationContext()).getImageName()
                            + "_o.jpg", 0);
            renderedBitmap = ImageLoader.loadBitmap(
                    BoothConstants.filesDir + AppPrefs.getInstance(getApplicationContext()).getImageName()
                            + "_r.jpg", 0);
            if (AppPrefs.getInstance(getApplicationContext()).getRenderState().equals("rendered")) {
                mainImageView.setImageBitmap(renderedBitmap);
            } else {
                mainImageView.setImageBitmap(originalBitmap);
            }
        } catch (ExternalStorageReaderException e) {
            // On a read failure only the error dialog appears, and this method sets no image on
            // the view.
            Dialogs.create(this,
                    getString(ResourceIds.getStringId("error_read_sd_card"))).show();
        }
    }

    public void onSensorChanged(SensorEvent se) {
        if (!sensorPaused) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];

            // Smoothed change in acceleration magnitude; a strong shake swaps original and rendered image
            previousAcceleration = currentAcceleration;
            currentAcceleration = (float) Math.sqrt(x * x + y * y + z * z);
            // Each event keeps 90 percent of the old level and adds the change in magnitude. From
            // rest near 9.8, a jump to 19.0 adds 9.2 and crosses the threshold of 8 at once, while
            // small jitter decays away. abs lets a sharp drop count as well.
            shakeLevel = shakeLevel * 0.9f
                    + (currentAcceleration - previousAcceleration);
            if ((Math.abs(shakeLevel) > 8) && (shakeArmed)) {

                // The preference is flipped together with the bitmap on screen, so
                // getSharedImageFile and the next onResume use the version the user sees.
                if (AppPrefs.getInstance(getApplicationContext()).getRenderState().equals("rendered")) {
                    mainImageView.setImageBitmap(originalBitmap);
                    AppPrefs.getInstance(getApplicationContext()).setRenderState("original");
                } else {
                    mainImageView.setImageBitmap(renderedBitmap);
                    AppPrefs.getInstance(getApplicationContext()).setRenderState("rendered");
                }
                // Disarmed right after a swap so that one shake cannot swap the images back and
                // forth; armShake enables shakes again.
                shakeArmed = false;
                shakeTask = new ResultDelayTimer(this);
                shakeTask.start();
            }
        }
    }
}
