/*
 * Stand-in for the ads SDK (com.google.ads, outside code): the banner view of a layout. No ad
 * arrives, so it stays an empty view.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /**
     * Ad attributes in attrs are ignored, unlike the SDK's banner.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
