/*
 * Stand-in for the PayPal payment library (billing, not served by any registry). It answers
 * unpaid: its initialisation always reports failure, so no payment can be started.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

/** The pay button. */
public final class a_2 extends Button {

    a_2(Context context) {
        super(context);
        setText("Pay with PayPal");
    }
}
