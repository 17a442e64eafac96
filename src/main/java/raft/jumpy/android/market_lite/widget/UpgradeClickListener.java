/*
 * On click, starts a purchase of the product that PriceListener stored in the widget's
 * priceProduct.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class UpgradeClickListener implements View.OnClickListener {

    private final UpgradeOuyaWidget widget;

    UpgradeClickListener(UpgradeOuyaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        this.widget.doPurchase(this.widget.priceProduct);
    }
}
