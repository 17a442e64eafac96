/*
 * Fills the owning DeviceSearch's foundDevices list from discovery broadcasts. A found device is
 * kept only when the vendor getDeviceType call returns 1. It then replaces an existing entry with
 * the same address, or is appended if none matches, so the list holds at most one entry per
 * address. The discovery-finished broadcast is only logged.
 */
package com.ixrilia.controller;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class DeviceFoundReceiver extends BroadcastReceiver {
    final DeviceSearch search;

    DeviceFoundReceiver(final DeviceSearch search) {
        super();
        this.search = search;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("android.bluetooth.device.action.FOUND".equals(action)) {
            final BluetoothDevice bluetoothDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // The result of the call by name is unboxed as an Integer and compared with 1.
            if ((Integer) VendorMethods.call(bluetoothDevice, "getDeviceType") == 1) {
                Log.i("SamsungLEDeviceSearch", "Found device addr=" + bluetoothDevice.getAddress() + " name=" + bluetoothDevice.getName() + " service=" + VendorMethods.call(bluetoothDevice, "getRemoteServicePaths"));
                int i;
                for (i = 0; i < this.search.foundDevices.size(); ++i) {
                    if (((BluetoothDevice) this.search.foundDevices.get(i)).getAddress().equals(bluetoothDevice.getAddress())) {
                        Log.i("SamsungLEDeviceSearch", "This device was already found");
                        (this.search.foundDevices).set(i, bluetoothDevice);
                        break;
                    }
                }
                // The loop leaves i equal to the list size only when no address matched, which
                // marks the device as new.
                if (i >= this.search.foundDevices.size()) {
                    Log.i("SamsungLEDeviceSearch", "Add to devicelist");
                    this.search.foundDevices.add(bluetoothDevice);
                }
            }
        } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) Log.i("SamsungLEDeviceSearch", "Discovery finished!");
    }
}
