/*
 * Stand-in for the console store API (billing, not served by any registry). The store is
 * unreachable: every product list and purchase request fails, so nothing is ever paid.
 */
package tv.zalvetra.console.productlist;

import android.os.Bundle;

/** The store's purchase callback. */
public abstract class ProductIdListener {

    public abstract void onProductId(String productId);

    public abstract void onResult(int responseCode, String errorMessage, Bundle optionalData);

    public abstract void onCompletion();
}
