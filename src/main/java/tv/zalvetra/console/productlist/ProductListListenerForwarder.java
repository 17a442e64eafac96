/*
 * Relays product list, result and completion callbacks to a ResponseListener. Each callback is
 * posted through the dispatcher built in the constructor, so the listener runs on the main thread
 * in the order the callbacks arrived.
 */
package tv.zalvetra.console.productlist;

import android.os.Bundle;

import java.util.List;

import tv.zalvetra.console.api.ResponseListener;

/**
 * Forwards product list callbacks to the main thread.
 */
public final class ProductListListenerForwarder extends ProductListListenerStub {
    public ProductListListenerForwarder(ResponseListener listener) {
        dispatcher = new MainThreadDispatcher(listener);
    }

    @Override
    public final void onProductList(List products) {
        // The list object reaches the listener's onSuccess as is.
        dispatcher.postProductList(products);
    }

    @Override
    public final void onResult(int responseCode,
                               String errorMessage, Bundle optionalData) {
        dispatcher.postResult(responseCode, errorMessage, optionalData);
    }

    @Override
    public final void onCompletion() {
        dispatcher.postCompletion();
    }

    private MainThreadDispatcher dispatcher;
}
