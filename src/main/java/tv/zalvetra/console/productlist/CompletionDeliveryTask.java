/*
 * Runnable that, when run on the main thread, calls onCompletion on the dispatcher's current
 * listener.
 */
package tv.zalvetra.console.productlist;

final class CompletionDeliveryTask implements Runnable {
    CompletionDeliveryTask(MainThreadDispatcher owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.listener.onCompletion();
    }

    final MainThreadDispatcher owner;
}
