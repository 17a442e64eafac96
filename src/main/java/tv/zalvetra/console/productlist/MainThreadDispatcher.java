/*
 * Moves listener callbacks onto the main thread. Each post method wraps its arguments in a
 * delivery task and queues it on a new Handler bound to the main looper, so tasks run there in the
 * order they were posted.
 */
package tv.zalvetra.console.productlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import tv.zalvetra.console.api.ResponseListener;

/**
 * Wraps the calling of callbacks into the main thread. Used by the forwarders.
 */
public final class MainThreadDispatcher {
    public MainThreadDispatcher(ResponseListener listener) {
        this.listener = listener;
    }

    public final void postProductList(Object result) {
        new Handler(Looper.getMainLooper()).post(new ListDeliveryTask(this, result));
    }

    public final void postResult(int responseCode, String errorMessage, Bundle optionalData) {
        new Handler(Looper.getMainLooper()).post(new ResultDeliveryTask(this, responseCode, errorMessage, optionalData));
    }

    public final void postCompletion() {
        new Handler(Looper.getMainLooper()).post(new CompletionDeliveryTask(this));
    }

    /**
     * Tasks read this field only when they run, so the listener assigned at that moment receives
     * the call.
     */
    ResponseListener listener;
}
