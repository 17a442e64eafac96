/*
 * Runnable posted by MainThreadDispatcher.postResult. On the main thread it delivers a result
 * callback to the current listener as onFailure, passing the response code and error message.
 */
package tv.zalvetra.console.productlist;

import android.os.Bundle;

final class ResultDeliveryTask implements Runnable {
    ResultDeliveryTask(MainThreadDispatcher owner, int code, String message, Bundle optionalData) {
        this.owner = owner;
        this.code = code;
        this.message = message;
        this.optionalData = optionalData;
    }

    public final void run() {
        owner.listener.onFailure(code, message);
    }

    final MainThreadDispatcher owner;
    final int code;
    final String message;
    final Bundle optionalData;
}
