/*
 * Seven constants with no fields or behavior.
 */
package raft.jumpy.android.market_lite;

public enum StoreType {

    MOCK,
    PAYPAL,
    PAYPAL_TEST,
    PAYPAL_NONE,
    AMAZON_APPSTORE,
    OPERA_APPSTORE,
    GOOGLE_PLAY;

}
