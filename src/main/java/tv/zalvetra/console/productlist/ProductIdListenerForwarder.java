/*
 * Relays product id, result and completion callbacks to a ResponseListener by posting each one
 * through a dispatcher created in the constructor, so the listener runs on the main thread.
 */
package tv.zalvetra.console.productlist;

import android.os.Bundle;

import tv.zalvetra.console.api.ResponseListener;

/**
 * Forwards product id callbacks to the main thread.
 */
public final class ProductIdListenerForwarder extends ProductIdListener {
    public ProductIdListenerForwarder(ResponseListener listener) {
        dispatcher = new MainThreadDispatcher(listener);
    }

    @Override
    public final void onProductId(String productId) {
        // A single id travels as the list payload, so the listener's onSuccess receives a String.
        dispatcher.postProductList(productId);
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
