/*
 * Switches the upgrade widget to its price error view. PriceListener posts it to the widget's
 * handler when the price lookup fails.
 */
package raft.jumpy.android.market_lite.widget;

final class PriceFailureTask implements Runnable {

    final PriceListener priceListener;

    PriceFailureTask(PriceListener priceListener) {
        this.priceListener = priceListener;
    }

    @Override
    public void run() {
        this.priceListener.widget.showView(this.priceListener.widget.priceErrorView);
    }
}
