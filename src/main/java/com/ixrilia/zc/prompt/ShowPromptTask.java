package com.ixrilia.zc.prompt;

import android.app.Activity;

/**
 * Shows the prompt dialog on the activity's UI thread.
 */
final class ShowPromptTask implements Runnable {
    /**
     * The posted task holds this activity until it runs, even if the current activity has changed
     * by then.
     */
    final Activity activity;

    /**
     * Keeps the activity so the dialog is shown on the one the caller checked.
     */
    ShowPromptTask(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Id 61441 must match the id removed in ButtonPromptDialog.hideDialog().
        activity.showDialog(61441);
    }
}
