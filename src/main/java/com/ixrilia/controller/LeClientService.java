/*
 * Samsung LE client service that only keeps a reference to its LeGattConnector and logs its
 * creation; LeClientProfile registers it.
 */
package com.ixrilia.controller;

import android.util.Log;

import com.samsung.bluetoothle.BluetoothLEClientService;

final class LeClientService extends BluetoothLEClientService {
    final LeGattConnector parent;

    public LeClientService(LeGattConnector parent) {
        super("");
        this.parent = parent;
        Log.d("LEClientService", "LEClientService");
    }

}
