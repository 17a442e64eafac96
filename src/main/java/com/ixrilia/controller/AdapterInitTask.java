/*
 * Runnable posted to the main looper that stores the default Bluetooth adapter in SearchFactory's
 * static field and then sets the ready flag that SearchFactory.getAdapter polls.
 */
package com.ixrilia.controller;

import android.bluetooth.BluetoothAdapter;

final class AdapterInitTask implements Runnable
{
    final AdapterReadyFlag holder;

    AdapterInitTask(final AdapterReadyFlag holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void run() {
        SearchFactory.adapter = BluetoothAdapter.getDefaultAdapter();
        this.holder.ready = true;
    }
}
