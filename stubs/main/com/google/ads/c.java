/*
 * Stand-in for the ads SDK (com.google.ads, outside code, obfuscated surface): the ad listener,
 * told when an ad has arrived.
 */
package com.google.ads;

public interface c {

    void a(a_2 ad);
}
