/*
 * Stand-in for the ads SDK (com.google.ads, outside code, obfuscated surface): an ad.
 */
package com.google.ads;

public interface a_2 {
}
