/*
 * List adapter for the home screen's photo thumbnails. Each row is a PhotoItemView tagged with its
 * Photo, and the adapter itself handles clicks. Thumbnails load lazily from the thumbs directory
 * and are cached on the Photo, so later calls skip the disk. A click stores the photo's id and
 * render state in AppPrefs and then opens the result screen for a result.
 */
package com.bravebex.boothcore.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravebex.app.activities.mResultActivity;
import com.bravebex.boothcore.model.Photo;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.ImageLoader;
import com.bravebex.boothcore.views.PhotoItemView;
import com.bravebex.appclass.BoothConstants;

import java.util.ArrayList;

final class ThumbnailAdapter extends BaseAdapter implements OnClickListener {

    /**
     * This is null until setItems is called, and getCount and getView read it directly.
     */
    private ArrayList<Photo> items;
    private Photo             currentItem;
    private Context             context;
    private Paint             paint;
    final HomeActivity activity;
    private Photo             clickedItem;

    public ThumbnailAdapter(HomeActivity homeActivity, Context context) {
		this.activity = homeActivity;
        this.context = context;
        this.paint = new Paint();
    }

    public final void setItems(ArrayList<Photo> mItems) {
        this.items = mItems;
        notifyDataSetChanged();
    }

    private Photo getItemAt(int position) {
        return items.get(position);
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int i) {
        return getItemAt(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int i, View convertView, ViewGroup parent) {
        PhotoItemView selectedView = null;
        // Recycled rows are reused as they are; a new PhotoItemView is built only when none is
        // given.
        if (convertView == null) {
            selectedView =
                    new PhotoItemView(context, this.paint, this.activity.thumbnailWidth,
                            this.activity.thumbnailHeight);
        } else {
            selectedView = (PhotoItemView) convertView;
        }

        currentItem = getItemAt(i);
        // onClick reads the Photo back from this tag.
        selectedView.setTag(currentItem);
        selectedView.setOnClickListener(this);

        // The file suffix follows the render state: "_r.jpg" for rendered photos and "_o.jpg" for
        // originals. A read failure leaves the bitmap null, the row gets a null bitmap, and the
        // load is tried again the next time the row is bound.
        if (currentItem.getBitmap() == null) {
            try {
                if (currentItem.isRendered()) {
                    currentItem.setBitmap(ImageLoader.loadBitmap(BoothConstants.thumbsDir + currentItem.getId() + "_r.jpg", 0));
                } else {
                    currentItem.setBitmap(ImageLoader.loadBitmap(BoothConstants.thumbsDir
                            + currentItem.getId() + "_o.jpg", 0));
                }
            } catch (ExternalStorageReaderException e) {
            }
        }

        selectedView.setBitmap(getItemAt(i).getBitmap());

        return selectedView;
    }

    public final void onClick(View v) {
        clickedItem = (Photo) v.getTag();
        if (clickedItem != null) {
            // A photo whose id is "-1" does nothing when clicked.
            if (!clickedItem.getId().equals("-1")) {
                AppPrefs.getInstance(this.activity.getApplicationContext())
                        .setImageName(clickedItem.getId());
                if (!clickedItem.isRendered()) {
                    AppPrefs.getInstance(this.activity.getApplicationContext()).setRenderState(
                            "original");
                } else {
                    AppPrefs.getInstance(this.activity.getApplicationContext()).setRenderState(
                            "rendered");
                }

                // The preferences are written before the result screen starts, with request code
                // 0.
                Intent resultIntent = new Intent(this.activity, mResultActivity.class);
                this.activity.startActivityForResult(resultIntent, 0);
            }
        }
    }
}
