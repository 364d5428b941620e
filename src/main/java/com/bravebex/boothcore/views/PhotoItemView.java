/*
 * A fixed-size grid cell. The constructor sets its size in AbsListView layout params, and
 * onMeasure always reports that same size whatever specs the parent gives. setBitmap swaps the
 * image and asks for a redraw, and onDraw stretches the image over the whole cell with the
 * caller's Paint.
 */
package com.bravebex.boothcore.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;

/**
 * One cell of the home grid: draws its bitmap scaled to the cell's fixed size, or nothing when
 * there is none.
 */
public class PhotoItemView extends View {

    /**
     * Supplied by the caller and possibly shared between cells, so this view never changes it.
     */
    private final Paint paint;
    private final int width;
    private final int height;
    private Bitmap bitmap;

    public PhotoItemView(Context context, Paint paint, int width, int height) {
        super(context);
        this.paint = paint;
        this.width = width;
        this.height = height;
        setLayoutParams(new AbsListView.LayoutParams(width, height));
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The redraw picks up the new image, and passing null leaves the cell blank on the next
        // draw.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // HomeActivity recycles the thumbnails on pause, so a recycled bitmap is skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            // A null source rect takes the whole bitmap and stretches it to width x height without
            // keeping its aspect ratio.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
        }
    }
}
