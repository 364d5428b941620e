package com.bravebex.appclass;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravebex.app.activities.mPlaceMarkersActivity;
import com.bravebex.baldbooth.R;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.model.PositionedBitmap;
import com.bravebex.boothcore.utils.BoothState;
import com.bravebex.boothcore.utils.Vec2;

public class mFaceMarkersView extends SurfaceView
        implements SurfaceHolder.Callback {
    /** Reference to the current activity **/
    mPlaceMarkersActivity activity;

    /** Contains the resource context for the app **/
    private Context context;

    /** Current mode
     * 1: eye markers; 2: ear markers; otherwise: eyebrow markers (3 is the last stage)
     **/
    int mode = 1;

    /** Screen width **/
    private int width;
    /** Screen height **/
    private int height;

    /** Dimensions object with the initial position of the landmarks **/
    private com.bravebex.boothcore.model.Dimensions config;

    /** Left eye **/
    PositionedBitmap leftEye;
    /** Right eye **/
    PositionedBitmap rightEye;
    /** Left ear **/
    PositionedBitmap leftEar;
    /** Right ear **/
    PositionedBitmap rightEar;
    /** Left eyebrow **/
    PositionedBitmap leftBrow;
    /** Right eyebrow **/
    PositionedBitmap rightBrow;

    PositionedBitmap startButton; // to start the next step
    PositionedBitmap eyesButton; // to set the position of the eyes
    PositionedBitmap earsButton; // to set the position of the ears
    PositionedBitmap eyebrowsButton;

    /** Button image for the eyes (off) **/
    private Bitmap eyesOffIcon;
    /** Button image for the eyes (on) **/
    private Bitmap eyesIcon;
    /** Button image for the ears (off) **/
    private Bitmap earsOffIcon;
    /** Button image for the ears (on) **/
    private Bitmap earsIcon;
    /** Button image for the eyebrows (off) **/
    private Bitmap eyebrowsOffIcon;
    /** Button image for the eyebrows (on) **/
    private Bitmap eyebrowsIcon;

    /** Image used to point to the currently active button **/
    private Bitmap pikeIcon; // the little triangle

    private Bitmap bottomBar;
    private Bitmap bottomBarDark;
    private Bitmap bottomBarBt;

    /** Image used to illustrate how to position the eyes **/
    private Bitmap helpEyeIcon;
    /** Image used to illustrate how to position the ears **/
    private Bitmap helpEarIcon;
    /** Image used to illustrate how to position the eyebrows **/
    private Bitmap helpEyebrowIcon;

    private Bitmap backgroundBitmap;

    private Bitmap faceImage; // the face

    private Bitmap eyeOverlay; // the eye overlay
    private Bitmap mouthOverlay; // the mouth overlay

    private Bitmap messageBitmap; // the message box

    // masks for the magnifier areas
    private Bitmap eyeMask;
    private Bitmap mouthMask;

    /**
     * Top edge of the message box; -40 is its hidden start.
     */
    private int popupOffsetY; // the offset of the message box

    private Paint maskPaint;
    /**
     * Shared paint; onDraw changes its colour, size and alignment as it goes.
     */
    private Paint paint;

    // size of the bottom buttons
    private int buttonWidth;
    private int buttonHeight;

    // defines the relative height of the second row of buttons ( / buttonHeight)
    private float rowScale = 1.8f;

    /** Render thread for the {@link mFaceMarkersView} component **/
    private DrawThread renderThread;

    /**
     * The face shifted up, shown through the mask as the magnifier.
     */
    private Bitmap compositeBitmap;

    // sizes of the magnifier overlays
    int eyeOverlayWidth;
    int mouthOverlayWidth;
    int mouthOverlayHeight;

    private NinePatch ninePatchBt;
    private NinePatch ninePatchBtDark;

    // Boolean to activate the popup animation
    boolean popupActive = true;
    // Boolean that indicates if the popup is rising or lowering
    boolean popupRising = true;

    // marker currently being edited (null if none are being edited)
    PositionedBitmap selectedMarker = null;

    int touchX;
    int touchY;

    // X and Y offset relative to the point of touch
    int touchOffsetX = 0,touchOffsetY = 0;
    
    // X and Y position of the loupe for the currently selected marker
    int markerX = 0,markerY = 0;

    /**
     * Constructor
     * @param context the {@link Context} of the resources needed by this view
     * @param attributes the {@link AttributeSet} of this view
     */
    public mFaceMarkersView(Context context, AttributeSet attributes) {
        super(context,attributes);

        // actual initialization
        this.context = context;
        // We start out in eye mode
        mode = 1;
        // Get Dimensions object
        this.config = BoothState.getInstance(context).getDimensions();

        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_background);

        // The callback starts and stops the render thread together with the surface.
        getHolder().addCallback(this);

        // Create render thread
        renderThread = new DrawThread(this,getHolder(),this);

        // Enable focus
        setFocusable(true);
    }

    /**
     * Utility function to mirror a Bitmap horizontally
     * @param src the {@link Bitmap}
     * @return the new {@link Bitmap}
     * @throws NullPointerException if src is null
     */
    private static Bitmap flipHorizontal(Bitmap src) {
        // create a matrix for the manipulation
        Matrix mat = new Matrix();
        // horizontal flip
        mat.preScale(-1,+1);
        // create a new object of type Bitmap with these opt
        Bitmap result = Bitmap.createBitmap(src,0,0,src.getWidth(),src.getHeight(),mat,false);
        // update density
        result.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        // return
        return result;
    }

    /**
     * Utility function that inits the two ear markers
     */
    public final void placeEars() {
        // Load resources
        Bitmap input = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_ear);

        // set displacement vectors for a better placement of the ears
        Vec2 eyeSpan = Vec2.subtract(Vec2.of(rightEye.getCenterX(),rightEye.getCenterY()),Vec2.of(leftEye.getCenterX(),leftEye.getCenterY()));
        float dist = Vec2.distance(Vec2.of(rightEye.getCenterX(),rightEye.getCenterY()),Vec2.of(leftEye.getCenterX(),leftEye.getCenterY()));
        Vec2 rightEarPos = Vec2.add(Vec2.midpoint(Vec2.of(rightEye.getCenterX(),rightEye.getCenterY()),Vec2.of(leftEye.getCenterX(),leftEye.getCenterY())),Vec2.scale(Vec2.normalize(Vec2.perpendicular(eyeSpan)),0.35f * dist));
        Vec2 leftEarPos = Vec2.add(rightEarPos,Vec2.scale(Vec2.normalize(eyeSpan),-dist * 1.0f));
        rightEarPos = Vec2.add(rightEarPos,Vec2.scale(Vec2.normalize(eyeSpan),dist * 1.0f));

        // Create a positioned bitmap for both ears
        leftEar = new PositionedBitmap(input,(int)leftEarPos.x,(int)leftEarPos.y);
        // The right ear uses a mirrored copy of the same image; each call decodes and flips anew.
        rightEar = new PositionedBitmap(flipHorizontal(input),(int)rightEarPos.x,(int)rightEarPos.y);
    }

    /**
     * Setter for the screen width
     * @param width the new value
     */
    public final void setWidth(int width) {
        // set value
        this.width = width;
    }

    /**
     * Setter for the activity
     * @param activity the new value
     */
    public final void setActivity(mPlaceMarkersActivity activity) {
        // set value
        this.activity = activity;
    }

    /**
     * Setter for the image (and initializer)
     * @param image the path of the image
     */
    public final void loadImage(String image) throws ExternalStorageReaderException {
        // set default popup location
        popupOffsetY = -40;

        // initialize image
        faceImage = com.bravebex.boothcore.utils.ImageLoader.loadBitmap(image,0);

	    // initialize maskPaint for the later combining of two bitmaps and paint
	    maskPaint = new Paint();
	    // SRC_IN keeps the source only where the destination already has alpha, which turns the
	    // drawn mask into a window onto the composite.
	    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    paint = new Paint();
	    paint.setFilterBitmap(true);
	    paint.setAntiAlias(true);
        paint.setColor( context.getResources().getColor(ResourceIds.getColorId("grey_light")) );
        paint.setStyle(Paint.Style.FILL);
	    // Width and height must be set before this call, since every size below is derived from
	    // them. A zero height gives text size 0 and a zero button height.
	    paint.setTextSize(height / 38);

        // initialize all UI items
        eyeOverlay = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_loupe_eye_overlay);
        mouthOverlay = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_loupe_mouth_overlay);
        messageBitmap = BitmapFactory.decodeResource(context.getResources(),ResourceIds.getDrawableId( "markers_message"));

        // save width properities and masks
        eyeOverlayWidth = eyeOverlay.getWidth();
        eyeMask = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_loupe_eye_mask);

        mouthOverlayHeight = mouthOverlay.getHeight();
        mouthOverlayWidth = mouthOverlay.getWidth();
        mouthMask = BitmapFactory.decodeResource(context.getResources(),ResourceIds.getDrawableId( "markers_loupe_mouth_mask"));

        // initialize image and canvas for later
        Bitmap bitmap = Bitmap.createBitmap(faceImage.getWidth(),faceImage.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // draw bitmap with a certain vertical offset
        canvas.drawBitmap(faceImage,0,0 - eyeOverlayWidth / 2 - eyeOverlayWidth / 6,paint);

        // The composite is the face shifted up by eyeOverlayWidth / 2 + eyeOverlayWidth / 6. The
        // magnifier therefore shows face pixels from that far below where the mask is drawn: a 120
        // px overlay gives 60 + 20 = 80 px.
        compositeBitmap = bitmap;

        // initialise eye markers
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_eye);
        leftEye = new PositionedBitmap(icon,config.getLeftEyePosition().x,config.getLeftEyePosition().y);
        rightEye = new PositionedBitmap(icon,config.getRightEyePosition().x,config.getRightEyePosition().y);

        // Initialize buttons
        buttonWidth = (width - width * 2 / 19) / 3;
        buttonHeight = height / 9;

	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    bottomBarBt = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_bottombar_bt,opt);
	    bottomBarDark = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_bottombar_bt_dark);
	    // The stretch areas come from each bitmap's nine-patch chunk. The dark patch backs the
	    // start button except in mode 3.
	    ninePatchBtDark = new NinePatch(bottomBarDark,bottomBarDark.getNinePatchChunk(),null);
	    ninePatchBt = new NinePatch(bottomBarBt,bottomBarBt.getNinePatchChunk(),null);
	    // The start button sits width / 19 from the right edge, with its top 5/6 of a button
	    // height above the bottom, and is 3/4 of a button tall. On a 1080×1920 screen that is x
	    // 702, y 1743, 322×159.
	    startButton = new PositionedBitmap(bottomBarDark,width - buttonWidth - width / 19,height - buttonHeight * 5 / 6,buttonWidth,buttonHeight * 9 / 12);

        // Load button images
	    eyesOffIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_bt_eyes_off);
	    earsOffIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_bt_ears_off);
	    eyebrowsOffIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_bt_eyebrows_off);
	    eyesIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_bt_eyes);
	    earsIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_bt_ears);
	    eyebrowsIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_bt_eyebrows);
	    pikeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_bottombar_pike);
        bottomBar = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_bottombar);

        // Load helper image
        helpEyeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_help_eye);
        helpEarIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_help_ear);
        helpEyebrowIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_help_eyebrow);

        // Create buttons
        eyesButton = new PositionedBitmap(eyesIcon,(int)(width / 2 - 1.5 * buttonWidth),(int)(height - buttonHeight * rowScale),buttonWidth,buttonHeight);
        // The stage button row is centred. Its top is rowScale button heights above the bottom
        // (1536 for a 1920 high screen), and the buttons start 1.5, 0.5 and -0.5 button widths
        // left of the centre.
        earsButton = new PositionedBitmap(eyesIcon,(int)(width / 2 - buttonWidth * 0.5),(int)(height - buttonHeight * rowScale),buttonWidth,buttonHeight);
        eyebrowsButton = new PositionedBitmap(eyesIcon,(int)(width / 2 + buttonWidth * 0.5),(int)(height - buttonHeight * rowScale),buttonWidth,buttonHeight);

    }

    /**
     * Utility function that inits the two eyebrows markers
     */
    public final void placeEyebrows() {
        // Load resources
 	    Bitmap icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.markers_eyebrow);

        // set displacement vectors for a better placement of the eyebrows
        Vec2 eyeSpan = Vec2.subtract(Vec2.of(rightEye.getCenterX(),rightEye.getCenterY()),Vec2.of(leftEye.getCenterX(),leftEye.getCenterY()));

        float dist = Vec2.distance(Vec2.of(rightEye.getCenterX(),rightEye.getCenterY()),Vec2.of(leftEye.getCenterX(),leftEye.getCenterY()));

        // Same construction as placeEars, with the perpendicular offset reversed (-0.2) and half
        // the spread. Eyes 100 px apart put the brows 20 px from the midpoint on the side opposite
        // the ears, 50 px either side of it, which is over each eye.
        Vec2 rightBrowPos = Vec2.add(Vec2.midpoint(Vec2.of(rightEye.getCenterX(),rightEye.getCenterY()),Vec2.of(leftEye.getCenterX(),leftEye.getCenterY())),Vec2.scale(Vec2.normalize(Vec2.perpendicular(eyeSpan)),-0.2f * dist));
        Vec2 leftBrowPos = Vec2.add(rightBrowPos,Vec2.scale(Vec2.normalize(eyeSpan),-dist * 0.5f));
        rightBrowPos = Vec2.add(rightBrowPos,Vec2.scale(Vec2.normalize(eyeSpan),dist * 0.5f));

        // Create a positioned bitmap for both eyebrows
        leftBrow = new PositionedBitmap(icon,(int)leftBrowPos.x,(int)leftBrowPos.y);
        rightBrow = new PositionedBitmap(flipHorizontal(icon),(int)rightBrowPos.x,(int)rightBrowPos.y);
    }

    /**
     * Shows the help popup again, for the current mode
     */
    public final void alignmentPopup() {
        popupActive = true;
    }

    /**
     * Setter for the screen height
     * @param height the new value
     */
    public final void setHeight(int height) {
        // set value
        this.height = height;
    }

    /**
     * Getter for the left eye element
     * @return the {@link PositionedBitmap} for the left eye
     */
    public final PositionedBitmap getLeftEye() {
        // return value
        return leftEye;
    }

    /**
     * Getter for the right eye element
     * @return the {@link PositionedBitmap} for the right eye
     */
    public final PositionedBitmap getRightEye() {
        // return value
        return rightEye;
    }

    /**
     * Checks the placement of the eye and ear markers.
     * If the ears sit too high or too low relative to the eyes, or the face appears to be
     * in profile, the user is shown an alert; otherwise the activity continues.
     */
    public final void checkAlignment() {
	    // to see if an alert must be displayed / was displayed
	    boolean enableCheck = false;

        // Create vectors for the positions of both eyes and both ears
        Vec2 leftEyeV = Vec2.of(leftEye.getCenterX(),leftEye.getCenterY());
        Vec2 rightEyeV = Vec2.of(rightEye.getCenterX(),rightEye.getCenterY());
        Vec2 leftEarV = Vec2.of(leftEar.getCenterX(),leftEar.getCenterY());
        Vec2 rightEarV = Vec2.of(rightEar.getCenterX(),rightEar.getCenterY());

	    // vector between eyes and distance between ears
	    Vec2 eyeVector = Vec2.subtract(rightEyeV,leftEyeV);
	    // The distance between the ears. It is the unit for
	    // the 0.19 offset below and for the 0.11 and 0.2 thresholds.
	    float earDistance = Vec2.length(Vec2.subtract(rightEarV,leftEarV));

        Vec2 inter_vector = Vec2.perpendicular(eyeVector); // perpendicular to the eye line
        // second point on the perpendicular line through the left eye
        Vec2 inter_point = Vec2.add(leftEyeV,inter_vector);

        // The intersection is solved in slope-intercept form. The perpendicular through the left
        // eye has slope m1 = (leftEye.y - inter_point.y) / (leftEye.x - inter_point.x) and
        // intercept b1 = inter_point.y - m1 * inter_point.x. The ear line has slope m2 and
        // intercept b2 = leftEar.y - m2 * leftEar.x. Then x = (b1 - b2) / (m2 - m1). Example: eyes
        // (100,100) and (200,120) with ears (50,150) and (250,150) give m1 = -5, b1 = 600, m2 = 0,
        // b2 = 150, so the intersection is (90,150).
        Vec2 intersection = new Vec2();

        // intersection of the perpendicular through the left eye with the line through both ears
        intersection.x = ((inter_point.y - (leftEyeV.y - inter_point.y) / (leftEyeV.x - inter_point.x) * inter_point.x)
                - (leftEarV.y - ((rightEarV.y - leftEarV.y) / (rightEarV.x - leftEarV.x)) * leftEarV.x))
                / (((rightEarV.y - leftEarV.y) / (rightEarV.x - leftEarV.x)) - ((leftEyeV.y - inter_point.y) / (leftEyeV.x - inter_point.x)));

        // y is read from the ear line, y = m2 * x + b2.
        intersection.y = intersection.x * ((rightEarV.y - leftEarV.y) / (rightEarV.x - leftEarV.x)) + (leftEarV.y - ((rightEarV.y - leftEarV.y) / (rightEarV.x - leftEarV.x)) * leftEarV.x);

        // check for NaNs
        if(Float.isNaN(intersection.x) || Float.isNaN(intersection.y)) {
            // A vertical line, from level eyes or from ears at the same x, gives a zero x
            // difference and infinite slopes, and the result can be NaN. The intersection then
            // falls back to the left eye's x and the left ear's y. This is exact when both the
            // eyes and the ears are level.
            intersection.x = leftEyeV.x;
            intersection.y = leftEarV.y;
        }

	    // Length of the perpendicular from the left eye to the ear line. It is reused below as the
	    // shared height of the profile triangles.
	    float eyeToEarLineDistance = Vec2.length(Vec2.subtract(intersection,leftEyeV));

	    // The expected point on the ear line is 0.19 ear distances from the left eye along
	    // inter_vector. With ears 200 px apart that is 38 px from the eye.
	    Vec2 expectedEarPoint = Vec2.add(leftEyeV,Vec2.scale(Vec2.normalize(inter_vector),0.19f * earDistance));

        // we'll check if the ears are too high up or too low
        float earPointOffset = Vec2.length(Vec2.subtract(expectedEarPoint,intersection)) / earDistance;
        // The direction is decided by screen y alone: tooUp when the found point has a larger y
        // than the expected one. Every other case, including equal y, counts as tooDown. The
        // bounds are asymmetric, 0.11 ear distances one way and 0.2 the other: 22 px and 40 px
        // with ears 200 px apart.
        boolean tooUp = intersection.y > expectedEarPoint.y;
        boolean tooDown = !tooUp;

        // check position returns
        if(tooUp && earPointOffset > 0.11f) { // if too high up

	        // enable check
	        enableCheck = true;

            // Create an alert to notify the user of the marker's mistake
            AlertDialog.Builder alertDialogBuilder;
            // The dialog is not cancelable, so the user has to pick one of its two buttons.
            alertDialogBuilder = new AlertDialog.Builder(this.activity);
            alertDialogBuilder.setTitle(R.string.alert_markers_title)
                    .setMessage(R.string.alert_too_up)
                    .setCancelable(false)
                    .setNegativeButton(this.activity.getString(R.string.no_faces_detected_cancel),
                            new QuitDialogListener(this))
                    .setPositiveButton(this.activity.getString(ResourceIds.getStringId("no_faces_detected_try")),
                            new ResetDialogListener(this));

	        // show the alert
	        alertDialogBuilder.create().show();
        } else if(tooDown && earPointOffset > 0.2f) {

	        enableCheck = true;

            // Create an alert to notify the user of the marker's mistake
            AlertDialog.Builder alertDialogBuilder;
            alertDialogBuilder = new AlertDialog.Builder(this.activity);
            alertDialogBuilder.setTitle(R.string.alert_markers_title)
                    .setMessage(R.string.alert_too_down)
                    .setCancelable(false)
                    .setNegativeButton(this.activity.getString(R.string.no_faces_detected_cancel),
                            new ExitDialogListener(this))
                    .setPositiveButton(this.activity.getString(ResourceIds.getStringId("no_faces_detected_try")),
                            new RetryDialogListener(this));

	        // show the alert
            alertDialogBuilder.create().show();
        }

        // check the profile
        float leftIntD = (float) Math.sqrt(Math.pow(Vec2.length(Vec2.subtract(leftEyeV,leftEarV)),2.f) - Math.pow(eyeToEarLineDistance,2.f));

        // leftIntD is the other leg of a right triangle, sqrt(eyeToEar² - eyeToEarLineDistance²). A 50
        // px eye-to-ear distance with a 30 px perpendicular gives 40. When the perpendicular is
        // longer than the eye-to-ear distance the square root is NaN, and the plain x gap is used
        // instead.
        if(Float.isNaN(leftIntD)) {
	        leftIntD = Math.abs(leftEyeV.x - leftEarV.x);
        }

        // Same leg for the right side, using the left eye's perpendicular as the shared height.
        float rightIntD = (float) Math.sqrt(Math.pow(Vec2.length(Vec2.subtract(rightEyeV,rightEarV)),2.f) -Math.pow(eyeToEarLineDistance,2.f));

        if(Float.isNaN(rightIntD)) {
	        rightIntD = Math.abs(rightEyeV.x - rightEarV.x);
        }

        // The face counts as in profile when one side is under half the other: 30 px against 70 px
        // gives 0.43. A zero side makes one ratio 0 and raises the alert. Both sides zero give
        // NaN, every comparison is false, and no profile alert is shown.
        float profileDiff = rightIntD / leftIntD;
        float profileDiff2 = leftIntD / rightIntD;

        // Only checked when no ear-height alert was raised, so each call shows at most one dialog.
        if(!enableCheck && (profileDiff < 0.5f || profileDiff2 < 0.5f)) {

	        enableCheck = true;

	        // Create an alert to notify the user of the marker's mistake
	        AlertDialog.Builder alertDialogBuilder;
	        alertDialogBuilder = new AlertDialog.Builder(this.activity);
	        alertDialogBuilder.setTitle(R.string.alert_markers_title)
			        .setMessage(R.string.alert_too_profile)
			        .setCancelable(false)
			        .setNegativeButton(this.activity.getString(R.string.no_faces_detected_cancel),
					        new CloseDialogListener(this))
			        .setPositiveButton(this.activity.getString(ResourceIds.getStringId("no_faces_detected_try")),
					        new ClearDialogListener(this));

	        // show the alert
	        alertDialogBuilder.create().show();
        }

		// if no alert was shown, continue
		if(!enableCheck) {
			// Continues only when no dialog was shown; otherwise the dialog buttons take over and
			// nothing is saved here.
			this.activity.saveMarkersAndContinue();
		}
    }


    /**
     * Getter for the left ear element
     * @return the {@link PositionedBitmap} for the left ear
     */
    public final PositionedBitmap getLeftEar() {
        // return value
        return leftEar;
    }

    /**
     * Getter for the right ear element
     * @return the {@link PositionedBitmap} for the right ear
     */
    public final PositionedBitmap getRightEar() {
        // return value
        return rightEar;
    }

    /**
     * Getter for the left eyebrow element
     * @return the {@link PositionedBitmap} for the left eyebrow
     */
    public final PositionedBitmap getLeftBrow() {
        // return value
        return leftBrow;
    }

	/**
	 * Getter for the right eyebrow element
	 * @return the {@link PositionedBitmap} for the right eyebrow
	 */
	public final PositionedBitmap getRightBrow() {
		// return value
		return rightBrow;
	}

    /**
     * One frame, painted in this order: face, popup, full-screen background over both, stage
     * buttons and bottom bar, start button, then the current mode's markers. For a selected marker
     * come its overlay, the masked magnifier and the marker itself on top. The shared paint
     * changes along the way, so colours and sizes depend on this order.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until loadImage has created the face image and the paint.
        if(faceImage != null && paint != null && faceImage != null) {

            // Draw the face image
            canvas.drawBitmap(this.faceImage, 0, 0, paint);

	        // Popup animation. While rising, the top edge moves down height / 96 per frame until
	        // it passes height / 10. While lowering, it moves up until it reaches -40; then
	        // popupActive is cleared and the popup is no longer drawn. With height 1920 the step
	        // is 20, and the box settles at 200 after 12 frames from -40.
	        if(popupActive) {

		        if(popupRising) {
			        if(popupOffsetY < height / 10) {
				        popupOffsetY += height / 96;
			        }
		        } else {
			        if(popupOffsetY > -40) {
				        popupOffsetY -= height / 96;
			        } else {
				        popupActive = false;
			        }
		        }

		        // Draw information popup depending on the current stage
		        canvas.drawBitmap(messageBitmap,null,new Rect(width / 7,popupOffsetY,width * 6 / 7,popupOffsetY + height / 6),paint);

		        paint.setTextAlign(Paint.Align.LEFT);

		        // The eyebrow text and icon are the default for every mode other than 1 and 2.
		        Bitmap ico = this.helpEyebrowIcon;
		        String text = this.context.getString(R.string.markers_info_popup_three);
		        if(mode == 1) {
			        ico = this.helpEyeIcon;
			        text = this.context.getString(R.string.markers_info_popup_one);
		        } else if(mode == 2) {
			        ico = this.helpEarIcon;
			        text = this.context.getString(R.string.markers_info_popup_two);
		        }
		        canvas.drawBitmap(ico,null,new Rect(width / 6,popupOffsetY + height / 38,width / 6 + height * 2 / 17,(popupOffsetY +
				        height / 38) + height * 2 / 17),paint);

		        int yOff = 0;
		        // Each line of the string is one row, height / 38 apart, matching the text size
		        // the paint carries into this part of the frame.
		        for(String line : text.split("\n")) {
			        canvas.drawText(line,width / 2 - width / 18,popupOffsetY + height / 13 + height / 38 * yOff,paint);
			        yOff++;
		        }
	        }

            // Draw the background over the face image
            canvas.drawBitmap(this.backgroundBitmap, null, new Rect(0, 0, width, height), paint);

            // Draw UI depending on the current stage (mode)
	        paint.setColor( context.getResources().getColor(R.color.brown) );
	        paint.setTextSize(height / 36);
            paint.setTextAlign(Paint.Align.LEFT);
            switch(mode) {
                case 1:
                    // Draw previous and next stage icon
                    canvas.drawBitmap(this.eyesIcon, null, new Rect((int) (width / 2 - buttonWidth * 1.5), (int)(height - buttonHeight * rowScale),  (int) (width / 2 - buttonWidth * 0.5), (int)(height - buttonHeight * (rowScale - 1.f))), paint);
                    canvas.drawBitmap(this.earsOffIcon, null, new Rect((int) (width / 2 - buttonWidth * 0.5), (int)(height - buttonHeight * rowScale), (int) (width / 2 + buttonWidth * 0.5), (int)(height - buttonHeight * (rowScale - 1.f))), paint);
                    canvas.drawBitmap(this.eyebrowsOffIcon, null, new Rect((int) (width / 2 + buttonWidth * 0.5), (int)(height - buttonHeight * rowScale), (int) (width / 2 + buttonWidth * 1.5), (int)(height - buttonHeight * (rowScale - 1.f))), paint);

                    // Draw the bottom bar and the pike according to the current mode
                    canvas.drawBitmap(this.bottomBar, null, new Rect(0, height - buttonHeight, width, height), paint);
                    // The pike is centred on the middle of the first button, buttonWidth / 5 wide
                    // and buttonWidth / 10 tall. Modes 2 and 3 move it to the second and third
                    // button.
                    canvas.drawBitmap(this.pikeIcon, null, new Rect(width / 2 - buttonWidth * 1 - buttonWidth / 10, height - buttonHeight, width / 2 - buttonWidth * 1 + buttonWidth / 10, height - buttonHeight + buttonWidth / 10), paint);

                    // draw text over the first button
                    canvas.drawText(this.context.getString(R.string.markers_text_eye),(int) (width / 2 - buttonWidth * 1.5),height - buttonHeight / 2 + height / 66,paint);

                    break;
                case 2:
                    // Draw previous and next stage icon
                    canvas.drawBitmap(this.eyesOffIcon, null, new Rect((int) (width / 2 - buttonWidth * 1.5), (int)(height - buttonHeight * rowScale),  (int) (width / 2 - buttonWidth * 0.5), (int)(height - buttonHeight * (rowScale - 1.f))), paint);
                    canvas.drawBitmap(this.earsIcon, null, new Rect((int) (width / 2 - buttonWidth * 0.5), (int)(height - buttonHeight * rowScale), (int) (width / 2 + buttonWidth * 0.5), (int)(height - buttonHeight * (rowScale - 1.f))), paint);
                    canvas.drawBitmap(this.eyebrowsOffIcon, null, new Rect((int) (width / 2 + buttonWidth * 0.5), (int)(height - buttonHeight * rowScale), (int) (width / 2 + buttonWidth * 1.5), (int)(height - buttonHeight * (rowScale - 1.f))), paint);

                    // Draw the bottom bar and the pike according to the current mode
                    canvas.drawBitmap(this.bottomBar, null, new Rect(0, height - buttonHeight, width, height), paint);
                    canvas.drawBitmap(this.pikeIcon, null, new Rect(width / 2 -  buttonWidth / 10, height - buttonHeight, width / 2 + buttonWidth / 10, height - buttonHeight + buttonWidth / 10), paint);

                    // draw text over the first button
                    canvas.drawText(this.context.getString(R.string.markers_text_ear), (int) (width / 2 - buttonWidth * 1.5), height - buttonHeight / 2 + height / 66, paint);

                    break;
                default:
                    // Draw previous and next stage icon
                    canvas.drawBitmap(this.eyesOffIcon, null, new Rect((int) (width / 2 - buttonWidth * 1.5), (int)(height - buttonHeight * rowScale),  (int) (width / 2 - buttonWidth * 0.5), (int)(height - buttonHeight * (rowScale - 1.f))), paint);
                    canvas.drawBitmap(this.earsOffIcon, null, new Rect((int) (width / 2 - buttonWidth * 0.5), (int)(height - buttonHeight * rowScale), (int) (width / 2 + buttonWidth * 0.5), (int)(height - buttonHeight * (rowScale - 1.f))), paint);
                    canvas.drawBitmap(this.eyebrowsIcon, null, new Rect((int) (width / 2 + buttonWidth * 0.5), (int)(height - buttonHeight * rowScale), (int) (width / 2 + buttonWidth * 1.5), (int)(height - buttonHeight * (rowScale - 1.f))), paint);

                    // Draw the bottom bar and the pike according to the current mode
                    canvas.drawBitmap(this.bottomBar, null, new Rect(0, height - buttonHeight, width, height), paint);
                    canvas.drawBitmap(this.pikeIcon, null, new Rect(width / 2 + buttonWidth * 1 - buttonWidth / 10, height - buttonHeight, width / 2 + buttonWidth * 1 + buttonWidth / 10, height - buttonHeight + buttonWidth / 10), paint);

                    // draw text over the first button
                    canvas.drawText(this.context.getString(R.string.markers_text_brow), (int) (width / 2 - buttonWidth * 1.5), height - buttonHeight / 2 + height / 66, paint);

                    break;
            }
        {
            // Draw the start button

            if(mode == 3)
                ninePatchBt.draw(canvas,new Rect(startButton.getX(),startButton.getY(),startButton.getX() + startButton.getWidth(),startButton.getY() + startButton.getHeight()),paint);
            else
                ninePatchBtDark.draw(canvas,new Rect(startButton.getX(),startButton.getY(),startButton.getX() + startButton.getWidth(),startButton.getY() + startButton.getHeight()),paint);

	        paint.setColor( context.getResources().getColor(R.color.grey_light) );
	        paint.setTextSize(height / 26);
            paint.setTextAlign(Paint.Align.CENTER);

            // The label changes once mode reaches 3; only mode 3 gets the light nine-patch.
            if(mode >= 3)
                // marker stage complete
                canvas.drawText(this.context.getString(R.string.markers_startbt_off),startButton.getCenterX(),startButton.getCenterY() + height / 70,paint);
            else
                // marker stage incomplete
                canvas.drawText(this.context.getString(R.string.markers_startbt),startButton.getCenterX(),startButton.getCenterY() + height / 70,paint);

        }

	    // The popup text at the top of the next frame is drawn before the button sizes are set. It
	    // uses the size and colour the paint was left with: height / 38 from here, and the grey
	    // set for the start button.
	    paint.setTextSize(height / 38);

        // Get angle in degrees for the tilt of the head
        float angle = (float) (180.f * Math.atan2(leftEye.getY() - rightEye.getY(), rightEye.getX() - leftEye.getX()) / Math.PI);

        // Depending on the current state, draw a marker
        switch(mode) {
            // Any mode other than 1 or 2 draws the eyebrows, so placeEyebrows must have run before
            // mode moves past 2. Mode 2 likewise needs placeEars.
            default:
                // Draw left and right eyebrow on screen
                {
                    // Rotate canvas and draw left eyebrow

                    canvas.save();
                    // Rotating by -angle about the bitmap's centre tilts the marker with the eye
                    // line. The angle comes from atan2 with y flipped for screen coordinates. A
                    // right eye 20 px lower over 100 px gives about -11.3 degrees, so the canvas
                    // turns 11.3 degrees clockwise.
                    canvas.rotate(-angle, leftBrow.getX() + leftBrow.getOriginalBitmap().getWidth() / 2, leftBrow.getY() + leftBrow.getOriginalBitmap().getHeight() / 2);
                    canvas.drawBitmap(this.leftBrow.getBitmap(), this.leftBrow.getX(), this.leftBrow.getY(), paint);
                    canvas.restore();

                    // Rotate canvas and draw right eyebrow
                    canvas.save();
                    canvas.rotate(-angle, this.rightBrow.getX() + this.rightBrow.getOriginalBitmap().getWidth() / 2, this.rightBrow.getY() + this.rightBrow.getOriginalBitmap().getHeight() / 2);
                    canvas.drawBitmap(this.rightBrow.getBitmap(),this.rightBrow.getX(), this.rightBrow.getY(), paint);
                    canvas.restore();
                }
                break;
            case 1:
                // Draw left eye on screen
                canvas.drawBitmap(this.leftEye.getBitmap(), this.leftEye.getX(), this.leftEye.getY(), paint);
                // Draw right eye on screen
                canvas.drawBitmap(this.rightEye.getBitmap(), this.rightEye.getX(), this.rightEye.getY(), paint);
                break;
            case 2:
                // Draw left and right ears on screen
                {
                    canvas.save();

                    canvas.rotate(-angle, this.leftEar.getX() + this.leftEar.getOriginalBitmap().getWidth() / 2, this.leftEar.getY() + this.leftEar.getOriginalBitmap().getHeight() / 2);
                    canvas.drawBitmap(this.leftEar.getBitmap(), this.leftEar.getX(), this.leftEar.getY(), paint);

                    canvas.restore();

                    canvas.save();

                    canvas.rotate(-angle, this.rightEar.getX() + this.rightEar.getOriginalBitmap().getWidth() / 2, this.rightEar.getY() + this.rightEar.getOriginalBitmap().getHeight() / 2);
                    canvas.drawBitmap(this.rightEar.getBitmap(),this. rightEar.getX(), this.rightEar.getY(), paint);

                    canvas.restore();
                }
                break;
        }

	    if(selectedMarker != null) {
		    // Draw eye indicator behind the face bitmap to highlight the selected eye
		    if(selectedMarker == leftEye || selectedMarker == rightEye) {
			    // The x terms cancel because eyeOverlayWidth is this overlay's width. y is offset
			    // by half the width minus half the height, which is zero only for a square
			    // overlay.
			    canvas.drawBitmap(eyeOverlay, markerX + eyeOverlayWidth / 2 - eyeOverlay.getWidth() / 2, markerY + eyeOverlayWidth / 2 - eyeOverlay.getHeight() / 2, paint);
		    } else if(selectedMarker == leftBrow || selectedMarker == rightBrow) {
			    // Draw mouth indicator behind the face bitmap to highlight the selected eyebrow
			    canvas.drawBitmap(mouthOverlay, markerX + mouthOverlayWidth / 2 - mouthOverlay.getWidth() / 2, markerY + mouthOverlayHeight / 2 - mouthOverlay.getHeight() / 2, paint);
		    } else if(selectedMarker == leftEar || selectedMarker == rightEar) {
			    canvas.save();
			    // mouthOverlayWidth and mouthOverlayHeight are this bitmap's own size, so the
			    // offsets cancel and the origin is the marker position. The 90 degree turn then
			    // lays the overlay out to the left of markerX, matching the rotated mask drawn
			    // into the layer.
			    canvas.translate(markerX + mouthOverlayWidth / 2 - mouthOverlay.getWidth() / 2, markerY + mouthOverlayHeight / 2 - mouthOverlay.getHeight() / 2);
			    canvas.rotate(90.f);
			    // Draw mouth indicator behind the face bitmap to highlight the selected ear
			    canvas.drawBitmap(mouthOverlay, 0, 0, paint);
			    canvas.restore();
		    }

	    }

        // The mask and the composite go into an offscreen layer the size of the face image. The
        // mask sets alpha, and the composite drawn with SRC_IN keeps only the pixels under that
        // alpha. restoreToCount then blends the result onto the screen. With no marker selected
        // the layer stays empty and nothing of the composite shows.
        int layerID = canvas.saveLayer(0, 0, this.faceImage.getWidth(), this.faceImage.getHeight(), null, 5);

	    // Draw an invisible marker on the screen (later providing a mask where the
	    // canvas is modified).
	    if(selectedMarker != null) {
		    // Draw a view area background used for determining which pixels will be
		    // affected for selected marker
		    if(selectedMarker == leftEye || selectedMarker == rightEye) {
			    // Masks are drawn with their top-left at the marker position and with no paint, so
			    // only their alpha matters.
			    canvas.drawBitmap(eyeMask, markerX, markerY, null);
		    } else if(selectedMarker == leftBrow || selectedMarker == rightBrow) {
			    canvas.drawBitmap(mouthMask, markerX, markerY, null);
		    } else if(selectedMarker == leftEar || selectedMarker == rightEar) {
			    canvas.save();
			    canvas.translate(markerX, markerY);
			    canvas.rotate(90.f);
			    canvas.drawBitmap(mouthMask, 0, 0, null);
			    canvas.restore();
		    }
	    }

        // Compose the selected area of the overlay over the rest of the image
        canvas.drawBitmap(compositeBitmap, 0, 0, maskPaint);

        canvas.restoreToCount(layerID);

        // If a marker is still being edited, draw the marker over the screen
        if(selectedMarker != null) {

	        if(selectedMarker == leftEye || selectedMarker == rightEye) {
		        // The eye marker is centred in the eye overlay. The left eye's image serves for
		        // either eye, since both were built from one bitmap.
		        canvas.drawBitmap(leftEye.getOriginalBitmap(), markerX + eyeOverlayWidth / 2 - leftEye.getOriginalBitmap().getWidth() / 2, markerY + eyeOverlayWidth / 2 - selectedMarker.getOriginalBitmap().getHeight() / 2, paint);
	        } else if(selectedMarker == leftBrow || selectedMarker == rightBrow) {
		       	// Rotate canvas to make the eyebrow work alongside the head rotation
		        canvas.save();
		        // The eyebrow turns with the head about the centre of the mouth overlay, whose
		        // top-left is the marker position.
		        canvas.rotate(-angle, markerX + mouthOverlayWidth / 2, markerY + mouthOverlayHeight / 2);
		        // Draw eyebrow selector onto canvas
		        canvas.drawBitmap(this.selectedMarker.getOriginalBitmap(), markerX + mouthOverlayWidth / 2 - this.selectedMarker.getOriginalBitmap().getWidth() / 2, markerY + mouthOverlayHeight / 2 - this.selectedMarker.getOriginalBitmap().getHeight() / 2, paint);
		        canvas.restore();
	        } else if(selectedMarker == leftEar || selectedMarker == rightEar) {
		        // Rotate canvas to make the ear bitmap work alongside the head rotation
		        canvas.save();
		        // After rotate(90) a bitmap point (x,y) lands at (-y,x). The rotated ear overlay's
		        // centre is therefore (markerX - mouthOverlayHeight / 2, markerY +
		        // mouthOverlayWidth / 2), and the ear is rotated about and centred on that point.
		        // A 200×80 overlay puts it 40 px left of markerX and 100 px below markerY.
		        canvas.rotate(-angle, markerX - mouthOverlayHeight / 2, markerY + mouthOverlayWidth / 2);
		        // Draw ear pointer selector onto canvas
		        canvas.drawBitmap(this.selectedMarker.getOriginalBitmap(), markerX - mouthOverlayHeight / 2 - this.selectedMarker.getOriginalBitmap().getWidth() / 2, markerY + mouthOverlayWidth / 2 - selectedMarker.getOriginalBitmap().getHeight() / 2, paint);
		        canvas.restore();
	        }
        }
    }
}

    /**
     * Returning true consumes ACTION_DOWN, which makes the view receive the following move and up
     * events. The event itself is handled on the render thread.
     */
    @Override
    /**
     * Method that overrides default {@link SurfaceView} userEvent method in order to pass
     * the event object to the rendering thread, and thus trigger some action
     * @param event the MotionEvent to be passed to the render thread
     * @return always true
     */
    public boolean onTouchEvent(MotionEvent event) {
        // send event to render thread
        renderThread.setPendingEvent(event);
        // always report the event as handled
        return true;
    }
    @Override
    /**
     * Method that overrides default {@link SurfaceHolder} method, called when the surface
     * changes; nothing is done here
     * @param holder the {@link SurfaceHolder} to be changed
     * @param format the new format
     * @param width the new width
     * @param height the new height
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // DO NOTHING FOR NOW
    }
    /**
     * A Thread can be started only once, so a terminated render thread is replaced. This relies on
     * each creation following surfaceDestroyed, which waits for the old thread to end.
     */
    @Override
    /**
     * Method that overrides default {@link SurfaceHolder} method in order to create the Canvas
     * and launch the rendering thread
     * @param holder the {@link SurfaceHolder} to be changed
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // Check the current state of the thread;
        // if thread was terminated, re-create it
        if(renderThread.getState() == Thread.State.TERMINATED) {
            // re-create thread
            renderThread = new DrawThread(this,getHolder(),this);
        }

        // render thread can now start running
        renderThread.setRunning(true);
        // this method is executed right after the surface has been created
        renderThread.start();
    }
    /**
     * The running flag is cleared before the join so the loop can exit. Interrupts are swallowed
     * and the join repeated, so this does not return while the thread may still draw.
     */
    @Override
    /**
     * Method that overrides default {@link SurfaceHolder} method in order to terminate the rendering
     * thread
     * @param holder the {@link SurfaceHolder} to be changed
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish, or else it might
        // touch the Surface after we return
        boolean retry = true;

        // inform the rendering thread that it cannot operate anymore
        renderThread.setRunning(false);
        // retry until you succeed
        while (retry) {
            try {
                // re-join thread before surface is destroyed
                renderThread.join();
                retry = false;
            }
            catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
    }
}
