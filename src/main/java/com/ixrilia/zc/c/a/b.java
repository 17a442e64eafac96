package com.ixrilia.zc.c.a;

import android.app.Activity;

/**
 * Shows the prompt dialog on the activity's UI thread.
 */
final class b implements Runnable {
    final Activity a;

    /**
     * Keeps the activity so the dialog is shown on the one the caller checked.
     */
    b(final Activity activity) {
        a = activity;
    }

    @Override
    public final void run() {
        // Id 61441 must match the id removed in a.a().
        a.showDialog(61441);
    }
}
