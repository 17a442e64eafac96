/*
 * Blocks a background thread in waitForInput until a modal dialog, shown on the UI thread through
 * ShowPromptTask, reports a key result from one controller device. The static fields active,
 * result and watchedDeviceId are shared between the waiting thread and the UI thread:
 * dispatchKeyEvent writes result and calls hideDialog, and the dismiss listener clears active,
 * which ends the polling loop. create returns a dialog only while a prompt is active, so
 * waitForInput sets active before it posts the request to show the dialog.
 */
package com.ixrilia.zc.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.ixrilia.controller.ActivityHolder;
import com.ixrilia.res.MessageCatalog;

import java.io.IOException;

/**
 * Modal dialog which waits for a key from the controller with the watched
 * device id. ENTER gives result 1; a released key that follows its partner key
 * from the pair table gives result 2. The dialog also closes after more than
 * two completed key presses.
 */
public final class ButtonPromptDialog extends AlertDialog {

    /** Whether the prompt is active. */
    static volatile boolean active = false;
    /** Result of the prompt: 0 none, 1 enter, 2 key pair. */
    static volatile int result = 0;
    /** Device id of the watched controller, 0 for none. */
    static int watchedDeviceId = 0;

    /** Key pairs: previous released key, current released key. */
    private static final int[][] KEY_PAIRS = { { KeyEvent.KEYCODE_W,
            KeyEvent.KEYCODE_E }, { KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_C },
            { KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Z },
            { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_Q },
            { KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_T },
            { KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_R },
            { KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_F },
            { KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_N },
            { KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_M },
            { KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_P },
            { KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_G },
            { KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_V } };

    /** Last released key. */
    private int lastReleasedKey;
    /** Last pressed key. */
    private int lastPressedKey;
    /** Previous released key that did not complete a pair. */
    private int previousKey;
    /** Number of completed key presses. */
    private int completedPresses;

    /**
     * One listener per dialog instance; any dismissal of the dialog clears active, so the waiting
     * thread stops polling even when no key result was set.
     */
    private final DialogInterface.OnDismissListener dismissListener = new PromptDismissListener(this);

    /**
     * Returns null when no activity is held or no prompt is active, so a dialog requested after
     * the prompt has ended is not built.
     */
    public static final ButtonPromptDialog create(final Context context) {
        ButtonPromptDialog dialog = null;
        if (ActivityHolder.getActivity() != null && active) {
            dialog = new ButtonPromptDialog(context);
        }
        return dialog;
    }

    public static final void hideDialog() {
        final Activity activity = ActivityHolder.getActivity();
        if (activity != null) {
            // Uses the same id that ShowPromptTask shows the dialog with; active is cleared
            // afterwards even when no activity is held, so a waiting caller still sees the end.
            activity.removeDialog(61441);
        }
        active = false;
    }

    /**
     * Returns true only for the key-pair result 2 and false for the ENTER result 1; throws
     * IOException when no activity is held, when the held activity changed while waiting, when the
     * prompt ended with no result (dismissed, or closed by the press count), or when the sleep is
     * interrupted.
     */
    public static final boolean waitForInput(final int deviceId)
            throws IOException {
        final Activity activity = ActivityHolder.getActivity();
        if (activity == null) {
            throw new IOException();
        }

        boolean rval = true;

        try {
            // The shared fields are set before the dialog is posted, so the key handler on the UI
            // thread sees the device id and a cleared result from its first event.
            watchedDeviceId = deviceId;
            result = 0;
            active = true;
            new Handler(activity.getMainLooper()).post(new ShowPromptTask(
                    activity));
            // Polls every half second until hideDialog or the dismiss listener clears active on
            // the UI thread.
            while (active) {
                Thread.sleep(500L);
            }
            // A different activity instance means the dialog was lost with the old one, so no
            // result is trusted.
            if (activity != ActivityHolder.getActivity()) {
                throw new IOException();
            }

            if (result == 0) {
                throw new IOException();
            }

            // rval is returned only after this assignment; every other path out of the try block
            // throws.
            rval = result == 2;
        } catch (final InterruptedException e) {
            throw new IOException();
        } finally {
            active = false;
            watchedDeviceId = 0;
            result = 0;
        }

        return rval;
    }

    private ButtonPromptDialog(final Context context) {
        super(context);
        MessageCatalog messages = MessageCatalog.getInstance();
        setTitle(messages.getMessage(31));
        setMessage(messages.getMessage(32));
        setOnDismissListener(dismissListener);
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        boolean handled = true;
        final int keycode = event.getKeyCode();

        /* The back key is consumed and never passed on. */
        if (keycode != KeyEvent.KEYCODE_BACK) {
            // Keys from other devices, and every key while no device is watched, skip the press
            // tracking and go straight to the default handling.
            if (watchedDeviceId != 0 && event.getDeviceId() == watchedDeviceId) {
                switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    lastPressedKey = keycode;
                    break;
                case KeyEvent.ACTION_UP:
                    // A release is recorded only after a press was seen, so a key-up whose
                    // key-down arrived before tracking started is ignored.
                    if (lastPressedKey != 0) {
                        lastReleasedKey = keycode;
                    }
                    break;
                default:
                    break;
                }

                // A press is complete once a release is recorded; releasing a different key than
                // the last pressed one is not counted, for example down A, down B, up A compares A
                // with B and only clears both keys.
                if (lastReleasedKey != 0) {
                    if (lastReleasedKey == lastPressedKey) {
                        if (lastPressedKey == KeyEvent.KEYCODE_ENTER) {
                            result = 1;
                            hideDialog();
                        } else {
                            final int currentKey = lastReleasedKey;

                            boolean matched = false;
                            // previousKey holds the last completed key that did not finish a pair,
                            // so a pair needs two consecutive completed presses, first-column key
                            // then second-column key: W then E gives result 2, while W, S, E does
                            // not, because S replaces previousKey.
                            for (int k = 0; k < KEY_PAIRS.length; k++) {
                                if (previousKey == KEY_PAIRS[k][0]
                                        && currentKey == KEY_PAIRS[k][1]) {
                                    matched = true;
                                    break;
                                }
                            }

                            if (matched) {
                                result = 2;
                                hideDialog();
                            } else {
                                previousKey = currentKey;
                            }
                        }

                        // Every completed press counts, ENTER and matched pairs included; on the
                        // third one the dialog closes, and if no result was set by then
                        // waitForInput throws.
                        if (++completedPresses > 2) {
                            hideDialog();
                        }
                    }

                    // Both keys are cleared after every event that left a release recorded,
                    // whether or not it matched the press.
                    lastPressedKey = 0;
                    lastReleasedKey = 0;
                }
            }
            // Non-BACK keys still reach the default dialog handling, and its return value is what
            // is reported.
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

}
