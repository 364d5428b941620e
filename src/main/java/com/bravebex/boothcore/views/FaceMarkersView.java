/*
 * A custom View for placing four face markers on the start image. The host must call setActivity,
 * setWidth and setHeight, then setImagePath, which loads the image, places the markers at the
 * shared Dimensions points and lays out the continue button from the screen size. onDraw paints
 * the image, then the markers, then the button and its label. onTouchEvent picks a marker on down,
 * moves it by the saved offset on move and drops it on any other action. A down on the button
 * calls activity.saveMarkerPositions, and the activity then reads the markers through the getters.
 */
package com.bravebex.boothcore.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.activities.PlaceMarkersActivity;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.model.Dimensions;
import com.bravebex.boothcore.model.PositionedBitmap;
import com.bravebex.boothcore.utils.BoothState;
import com.bravebex.boothcore.utils.ImageLoader;

/**
 * PlaceMarkersActivity's view: the start image with four draggable markers (left eye, right eye,
 * nose, mouth) started at the Dimensions points, and a continue button that hands over with
 * activity.saveMarkerPositions().
 */
public class FaceMarkersView extends View {

    /** Reference to the current activity **/
    private PlaceMarkersActivity activity;

    /** Dimensions object with the initial position of the landmarks **/
    private final Dimensions config;

    /** Screen width **/
    private int width;
    /** Screen height **/
    private int height;

    /**
     * Null until setImagePath loads it, and onDraw treats null as not ready.
     */
    private Bitmap faceImage;
    /**
     * One Paint serves all the drawing. Filtering and anti-aliasing smooth the stretched bitmaps
     * and the text, and onDraw sets the text alignment and size on every frame.
     */
    private final Paint paint;

    /** Markers: left eye, right eye, nose, mouth **/
    private PositionedBitmap[] markers;
    /**
     * Unlike the markers, it is drawn stretched to its own width and height.
     */
    private PositionedBitmap continueButton;

    // marker currently being dragged (null if none)
    private PositionedBitmap selectedMarker = null;

    // X and Y offset of the marker relative to the point of touch
    private int touchOffsetX = 0, touchOffsetY = 0;

    public FaceMarkersView(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Keeps the shared Dimensions object itself, so setImagePath reads its points as they
        // stand at that call.
        this.config = BoothState.getInstance(context).getDimensions();
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        setFocusable(true);
    }

    public final void setActivity(PlaceMarkersActivity activity) {
        this.activity = activity;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * Loads the image and places the markers and the continue button. Width and height must be
     * set before.
     */
    public final void setImagePath(String path) throws ExternalStorageReaderException {
        faceImage = ImageLoader.loadBitmap(path, 0);

        // All four markers are built from this one decoded icon; only their positions differ.
        Bitmap eye = decode("markers_eye");
        // The order fixes the getter mapping: index 0 is the left eye, 1 the right eye, 2 the nose
        // and 3 the mouth. Later entries are drawn on top and hit-tested first.
        markers = new PositionedBitmap[] {
                marker(eye, config.getLeftEyePosition()),
                marker(eye, config.getRightEyePosition()),
                marker(eye, config.getNosePosition()),
                marker(eye, config.getMouthPosition()) };

        // A third of the screen wide, centred, near the bottom.
        int buttonWidth = width / 3;
        // A 720x1280 screen gives a 240x106 button at x 240 and y 1280 - 159 = 1121, which leaves
        // half a button height free below it.
        int buttonHeight = height / 12;
        continueButton = new PositionedBitmap(decode("markers_bottombar_bt"), (width - buttonWidth) / 2,
                height - buttonHeight * 3 / 2, buttonWidth, buttonHeight);
    }

    private Bitmap decode(String name) {
        // Drawables are looked up by name through ResourceIds, so each name used here must exist
        // among the app's resources.
        return BitmapFactory.decodeResource(getContext().getResources(), ResourceIds.getDrawableId(name));
    }

    private static PositionedBitmap marker(Bitmap icon, Point position) {
        return new PositionedBitmap(icon, position.x, position.y);
    }

    public final PositionedBitmap getMarker1() {
        return markers[0];
    }

    public final PositionedBitmap getMarker2() {
        return markers[1];
    }

    public final PositionedBitmap getMarker3() {
        return markers[2];
    }

    public final PositionedBitmap getMarker4() {
        return markers[3];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setImagePath has loaded the image.
        if (faceImage == null) {
            return;
        }
        // Drawn unscaled at the origin, so any part larger than the view is cut off.
        canvas.drawBitmap(faceImage, 0, 0, paint);

        // Drawn in array order, so the mouth marker lies over the others wherever they overlap.
        for (PositionedBitmap marker : markers) {
            canvas.drawBitmap(marker.getBitmap(), marker.getX(), marker.getY(), paint);
        }

        // A null source rect takes the whole bitmap and stretches it into the button's rectangle.
        canvas.drawBitmap(continueButton.getOriginalBitmap(), null, new Rect(continueButton.getX(),
                continueButton.getY(), continueButton.getX() + continueButton.getWidth(),
                continueButton.getY() + continueButton.getHeight()), paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size and baseline shift follow the screen height. At 1280 pixels the size is 49
        // and the baseline sits 18 below the centre, so the text looks vertically centred.
        paint.setTextSize(height / 26);
        canvas.drawText(getContext().getString(ResourceIds.getStringId("markers_startbt")),
                continueButton.getCenterX(), continueButton.getCenterY() + height / 70, paint);
    }

    /**
     * Down picks the touched marker (the top one first) or presses the continue button, move drags
     * the picked marker, up releases it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Truncated to whole pixels to match the int positions the markers use.
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // The action is not masked, so multi-touch pointer actions have other values and reach
        // default, which drops the selection.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared first so that a down outside every marker leaves nothing to drag.
                selectedMarker = null;
                // Searching from the last index picks the marker drawn on top wherever markers
                // overlap.
                for (int i = markers.length - 1; i >= 0; i--) {
                    if (markers[i].contains(touchX, touchY)) {
                        // Keeps the grab point inside the marker, so it doesn't jump under the
                        // finger.
                        selectedMarker = markers[i];
                        // A marker at (100, 200) touched at (110, 215) stores the offset (-10,
                        // -15). A move to (150, 300) then places it at (140, 285).
                        touchOffsetX = selectedMarker.getX() - touchX;
                        touchOffsetY = selectedMarker.getY() - touchY;
                        break;
                    }
                }
                // The button responds only when no marker was hit, so a marker lying over it is
                // dragged instead.
                if (selectedMarker == null && continueButton.contains(touchX, touchY)) {
                    // Uses the activity given to setActivity, which must have been set before any
                    // touch.
                    activity.saveMarkerPositions();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedMarker != null) {
                    selectedMarker.setX(touchX + touchOffsetX);
                    selectedMarker.setY(touchY + touchOffsetY);
                }
                break;
            default:
                // UP, CANCEL and every other action end the drag.
                selectedMarker = null;
                break;
        }
        // Redraws after every event. Returning true keeps the rest of the gesture coming to this
        // view.
        invalidate();
        return true;
    }
}
