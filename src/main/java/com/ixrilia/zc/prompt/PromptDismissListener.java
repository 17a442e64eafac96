/*
 * Clears the shared active flag whenever a prompt dialog is dismissed, which ends the polling loop
 * in ButtonPromptDialog.waitForInput.
 */
package com.ixrilia.zc.prompt;

import android.content.DialogInterface;

final class PromptDismissListener implements DialogInterface.OnDismissListener {
    final ButtonPromptDialog owner;

    PromptDismissListener(final ButtonPromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        ButtonPromptDialog.active = false;
    }
}
