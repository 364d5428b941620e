/*
 * Stand-in for the ads SDK (com.google.ads, outside code): an ad request carrying nothing.
 */
package com.google.ads;

public class AdRequest {

    public AdRequest() {
    }
}
