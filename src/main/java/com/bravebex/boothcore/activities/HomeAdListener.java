package com.bravebex.boothcore.activities;

import com.google.ads.a_2;
import com.google.ads.c;

final class HomeAdListener implements c {
    
    final HomeActivity activity;

    HomeAdListener(HomeActivity a) {
		this.activity = a;
	}

    @Override
    public final void a(a_2 arg0) {
    	// Compares by reference, so only the activity's interstitialAd object triggers the call.
    	if (arg0 == activity.interstitialAd) {
            activity.interstitialAd.a();
        }
    }
}
