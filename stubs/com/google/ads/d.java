/*
 * Stand-in for the AdMob ads library (an ad service, not served by any registry): the ad view is
 * an empty view group and ad requests load nothing.
 */
package com.google.ads;

/** An ad request. */
public final class d {

    /** Adds a test device; no ad is loaded for any device. */
    public void a(String device) {
    }
}
