/*
 * Stand-in for the ads SDK (com.google.ads, outside code): the ad listener,
 * told when an ad has arrived.
 */
package com.google.ads;

public interface AdListener {

    void onReceiveAd(Ad ad);
}
