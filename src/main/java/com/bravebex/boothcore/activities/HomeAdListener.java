/*
 * Shows the home screen's interstitial ad as soon as it is received. Ads received for any other Ad
 * object are ignored.
 */
package com.bravebex.boothcore.activities;

import com.google.ads.Ad;
import com.google.ads.AdListener;

final class HomeAdListener implements AdListener {
    
    final HomeActivity activity;

    HomeAdListener(HomeActivity a) {
		this.activity = a;
	}

    @Override
    public final void onReceiveAd(Ad ad) {
    	if (ad == activity.interstitialAd) {
            activity.interstitialAd.show();
        }
    }
}
