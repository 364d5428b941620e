/*
 * Shows the captured picture in either its rendered or its original form and lets the user switch
 * between the two by shaking the device. An accelerometer reading drives a decaying shake value
 * that flips the image and the render state stored in AppPrefs. That same state decides which file
 * onResume displays and which file getShareFile attaches. Taps on the image show the ad area and
 * slide the top and bottom menus in or out. Menu buttons restart, delete, save, or share through
 * Facebook, Twitter or a send chooser. Leaving resets the stored preferences and goes either home
 * or to an ad screen, depending on the next stored ad.
 */
package com.bravebex.boothcore.activities;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.google.ads.AdView;
import com.bravebex.app.activities.mFacebookShareActivity;
import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.appclass.ResourceIds;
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
 * The activity is its own click listener and sensor listener. One onClick sends each view to a
 * branch by id, and onSensorChanged drives the shake toggle.
 */
public class ResultActivity extends Activity implements View.OnClickListener, SensorEventListener
{

    private ImageView mainImageView;
    /**
     * The animation and hint image are package-visible because ShakeTimer starts the animation and
     * ShakeAnimationListener hides the image.
     */
    Animation shakeAnimation;
    ImageView shakeImageView;

    private Button restartButton;
    private Button deleteButton;
    private Button facebookButton;
    private Button twitterButton;
    private Button mailButton;
    private Button shareButton;
    private Button saveButton;

    RelativeLayout menuTop;
    RelativeLayout menuTopPub;
    TableLayout menuBottom;
    AdView adView;

    /**
     * Becomes true when a tap slides the menus out, and flips on each later toggling tap.
     */
    boolean menuHidden = false;

    Animation menuTopSlideDown;
    private Animation menuTopSlideUp;
    private Animation menuBottomSlideDown;
    Animation menuBottomSlideUp;

    private MenuIdleTimer idleTimer;
    /**
     * Set true by the first tap that cancels the idle timer. Nothing in this class sets it back to
     * false.
     */
    private boolean idleCancelled = false;
    private ShakeTimer shakeTimer;
    private ShakeResetTimer resetTimer;

    /**
     * Read in onClick: while true, a tap toggles the menus instead of cancelling the idle timer.
     * This class never assigns it.
     */
    boolean touchActivated = false;
    /**
     * A shake toggles the image only while this is true. It is cleared after each toggle.
     */
    boolean shakeArmed = false;

    /**
     * While true, onSensorChanged ignores all readings. It is set when Facebook login starts and
     * cleared by onFacebookSessionHandled, by the back key, or when the share activity opens.
     */
    boolean sensorSuspended = false;

    /**
     * Both bitmaps are loaded in onResume and recycled in onPause, so they are only valid between
     * those calls.
     */
    private Bitmap originalBitmap;
    private Bitmap renderedBitmap;

    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * The first two hold the acceleration magnitude of the latest and previous readings.
     * shakeAcceleration is a running value that is multiplied by 0.9 on each reading and then has
     * the change added.
     */
    private float currentAcceleration;
    private float lastAcceleration;
    private float shakeAcceleration;

    /**
     * Holds the active Facebook session, or a new one. It is replaced by the session that
     * openActiveSession returns.
     */
    private Session facebookSession;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ResourceIds.getLayoutId("result_activity"));

        // The accelerometer is looked up here but only registered in onResume.
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Reusing the active session keeps a login that was already opened elsewhere.
        facebookSession = Session.getActiveSession();
        if (facebookSession == null)
        {
            facebookSession = new Session(getApplicationContext());
        }

        menuTop = (RelativeLayout)findViewById(ResourceIds.getViewId("menuTop"));
        menuTopPub = (RelativeLayout)findViewById(ResourceIds.getViewId("menuTopPub"));
        adView = (AdView)findViewById(ResourceIds.getViewId("ad"));
        menuBottom = (TableLayout)findViewById(ResourceIds.getViewId("menuBottom"));

        mainImageView = (ImageView)findViewById(ResourceIds.getViewId("mainImageView"));
        mainImageView.setOnClickListener(this);
        menuTop.setOnClickListener(this);
        menuBottom.setOnClickListener(this);

        restartButton = (Button)findViewById(ResourceIds.getViewId("restartButton"));
        restartButton.setOnClickListener(this);

        deleteButton = (Button)findViewById(ResourceIds.getViewId("deleteButton"));
        deleteButton.setOnClickListener(this);

        facebookButton = (Button)findViewById(ResourceIds.getViewId("facebookButton"));
        facebookButton.setOnClickListener(this);

        twitterButton = (Button)findViewById(ResourceIds.getViewId("twitterButton"));
        twitterButton.setOnClickListener(this);

        mailButton = (Button)findViewById(ResourceIds.getViewId("mailButton"));
        mailButton.setOnClickListener(this);

        shareButton = (Button)findViewById(ResourceIds.getViewId("shareButton"));
        shareButton.setOnClickListener(this);

        saveButton = (Button)findViewById(ResourceIds.getViewId("saveButton"));
        saveButton.setOnClickListener(this);

        menuBottomSlideDown = AnimationUtils.loadAnimation(this, ResourceIds.getAnimId("menu_bottom_slide_down"));
        menuBottomSlideUp = AnimationUtils.loadAnimation(this, ResourceIds.getAnimId("menu_bottom_slide_up"));

        menuTopSlideDown = AnimationUtils.loadAnimation(this, ResourceIds.getAnimId("menu_top_slide_down"));
        menuTopSlideUp = AnimationUtils.loadAnimation(this, ResourceIds.getAnimId("menu_top_slide_up"));

        shakeImageView = (ImageView)findViewById(ResourceIds.getViewId("shakeImageView"));
        // The hint stays hidden until ShakeTimer finishes and chooses to show it.
        shakeImageView.setVisibility(View.GONE);

        // These three timers start once per creation, not on each resume.
        shakeTimer = new ShakeTimer(this);
        shakeTimer.start();

        idleTimer = new MenuIdleTimer(this);
        idleTimer.start();

        resetTimer = new ShakeResetTimer(this);
        resetTimer.start();
    }

    //Make sure copies of bitmaps are disposed when activity is paused
    @Override
    protected void onPause()
    {
        super.onPause();

        //Stop accelerometer from running
        sensorManager.unregisterListener(this);

        //Stop displaying image
        mainImageView.setImageBitmap(null);

        //If original bitmap has not been disposed, dispose of it.
        if (originalBitmap != null && !(originalBitmap.isRecycled()))
        {
            // The view was detached from its bitmap just above, so recycling here does not leave
            // the view drawing freed pixels. Setting the field to null lets the next onResume load
            // a fresh copy.
            originalBitmap.recycle();
            originalBitmap = null;
        }

        //If rendered bitmap has not been disposed, dispose of it.
        if (renderedBitmap != null && !(renderedBitmap.isRecycled()))
        {
            renderedBitmap.recycle();
            renderedBitmap = null;
        }
    }

    //Handle loading and displaying images from local storage, and enable accelerometer
    @Override
    protected void onResume()
    {
        // Registration here pairs with the unregister call in onPause, so no readings arrive while
        // the activity is paused.
        super.onResume();

        //Resume accelerometer
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

        //Try getting original picture and rendered image from storage, assign to respective bitmaps
        try
        {
            // The files are the stored image name plus "_o.jpg" for the original and "_r.jpg" for
            // the rendered image. If the first load throws, the second is not attempted and the
            // view is left without an image.
            originalBitmap = ImageLoader.loadBitmap(BoothConstants.filesDir + AppPrefs.getInstance(getApplicationContext())
                    .getImageName() + "_o.jpg", 0);
            renderedBitmap = ImageLoader.loadBitmap(BoothConstants.filesDir + AppPrefs.getInstance(getApplicationContext())
                    .getImageName() + "_r.jpg", 0);

            //If currently selected image is rendered image, display that
            if (AppPrefs.getInstance(getApplicationContext()).getRenderState().equals("rendered"))
            {
                // Only the exact string "rendered" picks the rendered image; any other stored
                // state shows the original.
                mainImageView.setImageBitmap(renderedBitmap);
            }
            //If currently selected image is original image, display that
            else
            {
                mainImageView.setImageBitmap(originalBitmap);
            }
        }
        //If there is an error reading from SD card, display a dialog
        catch (ExternalStorageReaderException e)
        {
            Dialogs.create(this, getString(ResourceIds.getStringId("error_read_sd_card"))).show();
        }
    }

    //On back button press, return to the home activity
    @Override
    public void onBackPressed()
    {
        // A null intent at the end of the switch means the user goes home.
        Intent backIntent = null;

        // The stored per-picture preferences are cleared before leaving this screen.
        AppPrefs.getInstance(getApplicationContext()).reset();

        switch (AdState.getType(getApplicationContext()))
        {
            // Ad type 1 looks at the next stored ad row; any other type goes straight to the
            // default branch.
            case 1:
                AdDatabase adDatabase = new AdDatabase(getApplicationContext());
                Cursor row = adDatabase.getCursor();
                // Column 7 of the next ad row holds its type. Column 0 is the value passed to
                // removeAd.
                String adType = row.getString(7);

                // An interstitial row is removed and the show-ad flag is set. There is no break
                // here, so control falls into default, backIntent stays null and the user goes
                // home.
                if (adType.compareTo("admob-interstitial") == 0)
                {
                    adDatabase.removeAd(row.getString(0));
                    AppPrefs.getInstance(getApplicationContext()).setShowAd(true);
                }
                else if (adType.compareTo("fullscreen-ban") == 0)
                {
                    // A fullscreen ad opens AdsActivity instead of home, and its row is kept.
                    backIntent = new Intent(this, AdsActivity.class);
                    break;
                }
                else
                {
                    // Any other ad type leaves backIntent null, so the user goes home.
                    break;
                }

            default:

                //No ad shown, perform regular exit
                backIntent = null;

                break;
        }

        if (backIntent == null)
        {
            // With FLAG_ACTIVITY_CLEAR_TOP, if the home activity is already in the task, the
            // activities above it are removed rather than a second copy being stacked.
            backIntent = new Intent(this, mHomeActivity.class);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(backIntent);
        // Finishing keeps this result screen off the back stack.
        finish();
    }

    /**
     * Each branch compares the clicked view's id with a known view, and the first match wins.
     */
    @Override
    public void onClick(View view)
    {
        //Restart button clicked
        if (view.getId() == restartButton.getId())
        {
            // Restart behaves exactly like the back button.
            onBackPressed();
        }

        //Delete button clicked
        else if (view.getId() == deleteButton.getId())
        {
            //When the delete button is pressed, let's ask if we should delete.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be dismissed without a choice: yes goes to DeleteConfirmListener
            // and no to ResultDialogCancelListener.
            builder.setMessage(getString(ResourceIds.getStringId("delete_message")))
                    .setCancelable(false).setPositiveButton(getString(android.R.string.yes),
                    new DeleteConfirmListener(this)) //Delete
                    .setNegativeButton(getString(android.R.string.no), new ResultDialogCancelListener(this)); //Don't Delete
            AlertDialog alert = builder.create();
            alert.show();
        }

        //Facebook button is clicked
        else if (view.getId() == facebookButton.getId())
        {
            // A stored token is cleared once read, and the kept session object is made the active
            // one.
            String facebookAccessToken = AppPrefs.getInstance(getApplicationContext()).getFacebookToken();
            if (facebookAccessToken != null)
            {
                //Clear the stored facebook access token
                AppPrefs.getInstance(getApplicationContext()).clearFacebookToken();

                //Recreate the access token and set the active session
                AccessToken.createFromExistingAccessToken(facebookAccessToken, null, null, null, null);
                Session.setActiveSession(facebookSession);
            }

            // While the login flow is in front, shakes are ignored. Its result arrives through
            // onActivityResult, which forwards it to the session.
            if (!(facebookSession.isOpened()))
            {
                sensorSuspended = true;
                facebookSession = Session.openActiveSession(this, true, new ResultFacebookSessionCallback(this));
            }
            else
            {
                // With a session already open, the user goes straight to the share screen and
                // shakes count again.
                Intent intent = new Intent(this, mFacebookShareActivity.class);

                startActivity(intent);

                sensorSuspended = false;
            }
        }

        //Twitter button is clicked
        else if (view.getId() == twitterButton.getId())
        {
            try
            {
                // Targets the Twitter app's post activity by class name, with text and the share
                // file attached. Any exception from this block, such as the app not being
                // installed, shows the download dialog instead.
                Intent twitterIntent = new Intent(Intent.ACTION_SEND);
                twitterIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
                twitterIntent.putExtra(Intent.EXTRA_TEXT, getString(ResourceIds.getStringId("twitter_app")) + " ");
                twitterIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getShareFile()));
                startActivity(twitterIntent);
            }
            catch (Exception e)
            {
                //If Twitter can't be opened, let's ask the user if he wants to download it.
                AlertDialog.Builder twitterBuilder = new AlertDialog.Builder(this);
                // The positive button only closes the dialog; the negative one leads to the
                // download listener.
                twitterBuilder.setMessage(getString(ResourceIds.getStringId("twitter_notice"))).setCancelable(false)
                        .setPositiveButton("Back", new ResultDialogCancelListener(this))
                        .setNegativeButton("Download Twitter", new TwitterDownloadListener(this));

                AlertDialog twitterAlert = twitterBuilder.create();
                twitterAlert.show();
            }
        }

        //Mail button is clicked
        else if (view.getId() == mailButton.getId())
        {
            // Mail and the general share differ only in MIME type and chooser title, and both
            // attach the same share file.
            shareContent("text/html", "Email:");
        }

        //Share button is clicked
        else if (view.getId() == shareButton.getId())
        {
            shareContent("image/jpeg", "Share:");
        }

        //Save button is clicked
        else if (view.getId() == saveButton.getId())
        {
            //When the save button is pressed, let's ask the user if the image should be saved to gallery.
            AlertDialog.Builder saveBuilder = new AlertDialog.Builder(this);
            // A non-cancelable yes/no dialog. Yes goes to SaveConfirmListener and no to
            // ResultDialogCancelListener.
            saveBuilder.setMessage(getString(ResourceIds.getStringId("save_message"))).setCancelable(false)
                    .setPositiveButton(getString(android.R.string.yes),
                    new SaveConfirmListener(this))
                    .setNegativeButton(getString(android.R.string.no),
                    new ResultDialogCancelListener(this));
            AlertDialog saveAlert = saveBuilder.create();
            saveAlert.show();
        }

        //Image is tapped
        else if (view.getId() == mainImageView.getId())
        {
            // Every tap on the image makes the ad area visible, whatever the menu state.
            menuTopPub.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);

            // The first tap, while the idle timer is still pending and touchActivated is false,
            // cancels the timer and slides the menus in. Every later tap toggles them in or out.
            if ((touchActivated == false) && (idleCancelled == false))
            {
                idleTimer.cancel();
                idleCancelled = true;

                menuTop.setVisibility(View.VISIBLE);
                menuBottom.setVisibility(View.VISIBLE);
                menuTop.startAnimation(menuTopSlideDown);
                menuBottom.startAnimation(menuBottomSlideUp);
                menuHidden = false;
            }
            else
            {
                if (menuHidden == false)
                {
                    // When hiding, the slide-out animations start and the views are then set GONE
                    // at once.
                    menuHidden = !menuHidden;
                    menuTop.startAnimation(menuTopSlideUp);
                    menuBottom.startAnimation(menuBottomSlideDown);
                    menuTop.setVisibility(View.GONE);
                    menuBottom.setVisibility(View.GONE);
                }
                else
                {
                    // When showing, the views are made visible before animating so the slide-in
                    // can be seen.
                    menuHidden = !menuHidden;
                    menuTop.setVisibility(View.VISIBLE);
                    menuBottom.setVisibility(View.VISIBLE);
                    menuTop.startAnimation(menuTopSlideDown);
                    menuBottom.startAnimation(menuBottomSlideUp);
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Readings are dropped entirely while suspended, so the magnitude history does not advance
        // during that time.
        if (sensorSuspended == false)
        {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            lastAcceleration = currentAcceleration;
            // The magnitude includes gravity, about 9.8 at rest. Because both fields start at 0,
            // the first reading after creation gives a delta of about 9.8.
            currentAcceleration = (float)Math.sqrt(x * x + y * y + z * z);

            float delta = currentAcceleration - lastAcceleration;
            // For example, starting from 0, a jump of 10 in magnitude gives 10, which passes the
            // threshold of 8. If the device is then still, the value decays to 9, then 8.1, then
            // 7.29.
            shakeAcceleration = shakeAcceleration * 0.9f + delta;

            // The absolute value lets a sudden drop trigger as well as a rise, but only while
            // shakeArmed is true.
            if ((Math.abs(shakeAcceleration) > 8) && (shakeArmed == true))
            {
                // The new state is stored so that onResume and getShareFile follow whichever image
                // is now displayed.
                if (AppPrefs.getInstance(getApplicationContext()).getRenderState().equals("rendered"))
                {
                    mainImageView.setImageBitmap(originalBitmap);
                    AppPrefs.getInstance(getApplicationContext()).setRenderState("original");
                }
                else
                {
                    mainImageView.setImageBitmap(renderedBitmap);
                    AppPrefs.getInstance(getApplicationContext()).setRenderState("rendered");
                }

                // Disarming stops one shake from flipping the image again on the following
                // readings. A new ShakeResetTimer is started after each toggle.
                shakeArmed = false;

                resetTimer = new ShakeResetTimer(this);
                resetTimer.start();
            }
        }
    }

    /**
     * Accuracy changes have no effect on shake detection.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    //The session callback has answered: shakes count again
    final void onFacebookSessionHandled()
    {
        sensorSuspended = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook session finish the login flow that openActiveSession
        // started.
        facebookSession.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Returns the file to attach. When the rendered image is taller than 600 px, this is a copy
     * scaled to 600 px high; otherwise it is the stored file for the current display mode. Returns
     * null, after showing the error, if reading or writing storage fails.
     */
    private File getShareFile()
    {
        File shareFile = null;

        try
        {
            // The height check always reads the rendered file "_r.jpg", even when the original is
            // the image being displayed.
            if (ImageLoader.getDimensions(BoothConstants.filesDir + AppPrefs.getInstance(getApplicationContext())
                    .getImageName() + "_r.jpg").height > 600)
            {
                Bitmap sourceBitmap;

                if (AppPrefs.getInstance(getApplicationContext()).getRenderState().equals("rendered"))
                {
                    sourceBitmap = ImageLoader.loadBitmap(BoothConstants.filesDir + AppPrefs
                            .getInstance(getApplicationContext()).getImageName() + "_r.jpg", 0);
                }
                else
                {
                    sourceBitmap = ImageLoader.loadBitmap(BoothConstants.filesDir + AppPrefs
                            .getInstance(getApplicationContext()).getImageName() + "_o.jpg", 0);
                }

                // The image is scaled to 600 px high and keeps its aspect ratio, with integer
                // division. For example, 1200x1600 becomes 1200*600/1600 = 450 wide, giving
                // 450x600.
                Bitmap scaledBitmap = BitmapScaler.scale(sourceBitmap, (sourceBitmap.getWidth() * 600) /
                        sourceBitmap.getHeight(), 600);
                // The scaled copy is written as "_s.jpg" at JPEG quality 70, replacing any earlier
                // copy for this image name.
                ImageLoader.saveBitmap(scaledBitmap, BoothConstants.filesDir, AppPrefs.getInstance(getApplicationContext())
                        .getImageName() + "_s.jpg", Bitmap.CompressFormat.JPEG, 70);

                shareFile = new File(BoothConstants.filesDir + AppPrefs.getInstance(getApplicationContext()).getImageName() + "_s.jpg");
            }
            else
            {
                // For images 600 px high or less, the stored file path is used as is, with no copy
                // and no existence check.
                if (AppPrefs.getInstance(getApplicationContext()).getRenderState().equals("rendered"))
                {
                    shareFile = new File(BoothConstants.filesDir + AppPrefs.getInstance(getApplicationContext())
                            .getImageName() + "_r.jpg");
                }
                else
                {
                    shareFile = new File(BoothConstants.filesDir + AppPrefs.getInstance(getApplicationContext())
                            .getImageName() + "_o.jpg");
                }
            }
        }
        catch (ExternalStorageReaderException e)
        {
            Dialogs.create(this, getString(ResourceIds.getStringId("error_read_sd_card"))).show();
        }
        catch (ExternalStorageWriterException e)
        {
            Dialogs.create(this, getString(ResourceIds.getStringId("error_write_sd_card"))).show();
        }

        // The value is still null here when either storage exception was caught.
        return shareFile;
    }

    //Share currently selected image through a chooser
    private void shareContent(String filetype, String intentTitle)
    {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType(filetype);

        // The subject and HTML-formatted body both come from string resources.
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(ResourceIds.getStringId("email_subject")));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                Html.fromHtml(getString(ResourceIds.getStringId("email_body"))));
        File shareFile = getShareFile();
        // A null file means getShareFile has already shown an error, so no chooser opens.
        if (shareFile == null)
        {
            return;
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));

        // The chooser lets the user pick the target app, with intentTitle as its heading.
        startActivity(Intent.createChooser(shareIntent, intentTitle));
    }

    //Tries to handle when a key is pressed.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is handled here: suspension is lifted, onBackPressed runs, and returning
        // true stops the default back handling. Other keys go to the default handler.
        Log.d("BaldBooth", "onKeyDown !!");
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK)
        {
            sensorSuspended = false;
            // When the back button is pressed, we just try to go back.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
