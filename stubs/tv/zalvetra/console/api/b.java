/*
 * Stand-in for the console store API (billing, not served by any registry). The store is
 * unreachable: every product list and purchase request fails, so nothing is ever paid.
 */
package tv.zalvetra.console.api;

import android.app.Activity;

/** The console's controller input, set up for an activity; its events reach the activity as key and motion events. */
public final class b {

    public static void a(Activity activity) {
    }
}
