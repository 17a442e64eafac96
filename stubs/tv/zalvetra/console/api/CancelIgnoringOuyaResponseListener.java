/*
 * Stand-in for the console store API (billing, not served by any registry). The store is
 * unreachable: every product list and purchase request fails, so nothing is ever paid.
 */
package tv.zalvetra.console.api;

/** A ResponseListener for requests the user can not cancel. */
public abstract class CancelIgnoringOuyaResponseListener implements ResponseListener {

    @Override
    public void onCompletion() {
    }
}
