/*
 * Handles the price lookup result. On success it stores the first product of the result list in
 * the widget, writes its price into the label and posts a switch to the main view. On failure it
 * logs the code and message and posts a switch to the price error view.
 */
package raft.jumpy.android.market_lite.widget;

import android.util.Log;

import java.text.MessageFormat;
import java.util.ArrayList;

import tv.zalvetra.console.api.CancelIgnoringOuyaResponseListener;
import tv.zalvetra.console.api.Product;

final class PriceListener extends CancelIgnoringOuyaResponseListener {

    final UpgradeOuyaWidget widget;

    PriceListener(UpgradeOuyaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onSuccess(Object result) {
        ArrayList products = (ArrayList) result;
        Log.i("SkyMaze3D", "retrieve price succeeded");
        this.widget.priceProduct = (Product) products.get(0);
        Log.i("SkyMaze3D", "price: " + this.widget.priceProduct.c());
        // c() is divided by 100 and formatted with the #.## pattern, so 199 shows as $1.99, 150 as
        // $1.5 and 100 as $1.
        this.widget.priceLabel.setText(MessageFormat.format("${0,number,#.##}", this.widget.priceProduct.c() / 100f));
        this.widget.handler.post(new PriceSuccessTask(this));
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        Log.w("SkyMaze3D", "retrieve price failed: " + errorCode + ":" + errorMessage);
        this.widget.handler.post(new PriceFailureTask(this));
    }
}
