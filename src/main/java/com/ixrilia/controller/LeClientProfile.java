/*
 * Samsung Bluetooth LE client profile that wraps a single LeClientService for a LeGattConnector
 * and registers it with the platform during construction.
 */
package com.ixrilia.controller;

import android.content.Context;
import android.util.Log;

import com.samsung.bluetoothle.BluetoothLEClientProfile;
import com.samsung.bluetoothle.BluetoothLEClientService;

import java.util.ArrayList;

final class LeClientProfile extends BluetoothLEClientProfile {
    final LeGattConnector parent;
    private LeClientService service;
    private Context context;

    public LeClientProfile(LeGattConnector parent, Context context) {
        super(context);
        this.parent = parent;
        service = new LeClientService(parent);
        this.context = context;
        Log.d("LEClientProfile", "LEClientProfile");
        ArrayList<BluetoothLEClientService> services = new ArrayList<BluetoothLEClientService>();
        services.add(this.service);
        // The list passed to registerLEProfile holds only this profile's service, so registration
        // happens as soon as the object exists.
        registerLEProfile(services);
    }
}
