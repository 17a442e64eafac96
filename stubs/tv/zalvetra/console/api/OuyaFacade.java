/*
 * Stand-in for the console store API (billing, not served by any registry). The store is
 * unreachable: every product list and purchase request fails, so nothing is ever paid.
 */
package tv.zalvetra.console.api;

import android.content.Context;

import java.util.List;

import tv.zalvetra.console.productlist.ProductIdListenerForwarder;
import tv.zalvetra.console.productlist.ProductListListenerForwarder;

/** The store: product prices and purchases, answered on the main looper. */
public final class OuyaFacade {

    /** the store's code for a request it could not deliver */
    static final int UNREACHABLE = 2001;

    private static final OuyaFacade instance = new OuyaFacade();

    public static OuyaFacade getInstance() {
        return instance;
    }

    /** Connects to the store as the given developer; the store is unreachable, so nothing is kept. */
    public void a(Context context, String developerId) {
    }

    /** Disconnects from the store. */
    public void b() {
    }

    public void requestProductList(List<Purchasable> products, ResponseListener listener) {
        new ProductListListenerForwarder(listener).onResult(UNREACHABLE, "Store unreachable", null);
    }

    public void requestPurchase(Purchasable product, ResponseListener listener) {
        new ProductIdListenerForwarder(listener).onResult(UNREACHABLE, "Store unreachable", null);
    }
}
