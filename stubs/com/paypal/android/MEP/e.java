/*
 * Stand-in for the PayPal payment library (billing, not served by any registry). It answers
 * unpaid: its initialisation always reports failure, so no payment can be started.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/** The library: set up once, then it makes the pay button and the checkout intent. */
public final class e {

    /** environments: the real service, its sandbox, no server */
    public static final int ENV_SANDBOX = 0, ENV_LIVE = 1, ENV_NONE = 2;

    private static e instance;

    private final Context context;

    private e(Context context) {
        this.context = context;
    }

    /**
     * Sets the library up for an application id and environment (live, sandbox or none). The
     * stand-in reaches no PayPal server: its setup fails.
     */
    public static e a(Context context, String appId, int environment) {
        instance = new e(context.getApplicationContext());
        return instance;
    }

    /** @return the library once set up, else null */
    public static e a() {
        return instance;
    }

    /** @return whether setting up succeeded; never, here */
    public boolean b() {
        return false;
    }

    /** Sets the language of the checkout pages. */
    public void a(String language) {
    }

    /** Prepares the checkout; nothing to prepare without a server. */
    public void r() {
    }

    /** @return the PayPal pay button */
    public a_2 a(Context context) {
        return new a_2(context);
    }

    /** @return the checkout intent; there is none without a set-up library */
    public Intent a(k payment, Context context) {
        throw new IllegalStateException("PayPal is not set up");
    }
}
