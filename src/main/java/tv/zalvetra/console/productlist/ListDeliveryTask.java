/*
 * Runnable that hands its stored products object, whatever its type, to the dispatcher's listener
 * through onSuccess.
 */
package tv.zalvetra.console.productlist;

final class ListDeliveryTask implements Runnable {
    ListDeliveryTask(MainThreadDispatcher owner, Object products) {
        this.owner = owner;
        this.products = products;
    }

    public final void run() {
        owner.listener.onSuccess(products);
    }

    final MainThreadDispatcher owner;
    final Object products;
}
