/*
 * Stand-in for the ads SDK (com.google.ads, outside code): an ad.
 */
package com.google.ads;

public interface Ad {
}
