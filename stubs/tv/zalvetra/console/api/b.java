/*
 * Stand-in for the console API's controller set-up (not served by any registry). There is no
 * console here: the set-up does nothing, and input reaches the activity as key and motion events.
 */
package tv.zalvetra.console.api;

import android.app.Activity;

/** The console's controller input, set up for an activity; its events reach the activity as key and motion events. */
public final class b {

    public static void a(Activity activity) {
    }
}
