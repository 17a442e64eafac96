/*
 * Stand-in for the console store API (billing, not served by any registry). The store is
 * unreachable: every product list and purchase request fails, so nothing is ever paid.
 */
package tv.zalvetra.console.productlist;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

/** The store's product list callback. */
public interface ProductListListener extends IInterface {

    void onProductList(List products);

    void onResult(int responseCode, String errorMessage, Bundle optionalData);

    void onCompletion();
}
