/*
 * Switches the upgrade widget to its main view. PriceListener posts it to the widget's handler
 * after the price has been retrieved.
 */
package raft.jumpy.android.market_lite.widget;

final class PriceSuccessTask implements Runnable {

    final PriceListener priceListener;

    PriceSuccessTask(PriceListener priceListener) {
        this.priceListener = priceListener;
    }

    @Override
    public void run() {
        this.priceListener.widget.showView(this.priceListener.widget.mainView);
    }
}
