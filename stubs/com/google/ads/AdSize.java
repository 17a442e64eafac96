/*
 * Stand-in for the AdMob ads library (an ad service, not served by any registry): the ad view is
 * an empty view group and ad requests load nothing.
 */
package com.google.ads;

/** The size of a banner. */
public final class AdSize {

    /** the standard banner, 320 by 50 */
    public static final AdSize b = new AdSize();

    private AdSize() {
    }
}
