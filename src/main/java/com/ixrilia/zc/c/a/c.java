package com.ixrilia.zc.c.a;

import android.content.DialogInterface;

final class c implements DialogInterface.OnDismissListener {
    final a a_3;

    /**
     * The owner is stored; dismissal only changes the shared static flag.
     */
    c(final a owner) {
        a_3 = owner;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        // Ends the polling loop of the blocking call without setting a result, so a plain
        // dismissal leads to IOException.
        a.a_3 = false;
    }
}
