/*
 * Stand-in for the PayPal payment library (billing, not served by any registry). It answers
 * unpaid: its initialisation always reports failure, so no payment can be started.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

/** A payment: currency, recipient, amount, merchant and the notification (IPN) URL. */
public final class k {

    private String currency, recipient, merchant, ipnUrl;

    private BigDecimal amount;

    private boolean digitalGoods;

    public void a(String currency) {
        this.currency = currency;
    }

    public void b(String recipient) {
        this.recipient = recipient;
    }

    public void a(BigDecimal amount) {
        this.amount = amount;
    }

    /** Marks the payment as digital goods. */
    public void k() {
        digitalGoods = true;
    }

    public void c(String merchant) {
        this.merchant = merchant;
    }

    public void d(String ipnUrl) {
        this.ipnUrl = ipnUrl;
    }

    public BigDecimal c() {
        return amount;
    }

    public String i() {
        return ipnUrl;
    }
}
