/*
 * Stand-in for the console store API (billing, not served by any registry). The store is
 * unreachable: every product list and purchase request fails, so nothing is ever paid.
 */
package tv.zalvetra.console.api;

/** The answer to a store request: its result, its failure, or its end without a result. */
public interface ResponseListener {

    void onSuccess(Object result);

    void onFailure(int errorCode, String errorMessage);

    void onCompletion();
}
