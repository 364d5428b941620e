/*
 * Stand-in for the ads SDK (com.google.ads, outside code): a full-screen ad. No ad ever arrives
 * here, so the listener is never called and show() shows nothing.
 */
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {

    /**
     * The activity and ad unit id are dropped, while the SDK keeps them to request and show the
     * ad.
     */
    public InterstitialAd(Activity activity, String adUnitId) {
    }

    /** Asks for an ad; none arrives. */
    public void loadAd(AdRequest request) {
    }

    /** The listener would be told of an arrived ad; none arrives. */
    public void setAdListener(AdListener listener) {
    }

    /** Shows the ad once it has arrived; none does, so nothing is shown. */
    public void show() {
    }
}
