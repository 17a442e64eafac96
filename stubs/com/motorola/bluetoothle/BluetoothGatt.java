/*
 * Stand-in for Motorola's Bluetooth LE GATT add-on, a device API that only Motorola's own Android
 * builds carried and no registry serves. The build compiles against it but does not ship it
 * (pom.xml leaves it out of the output), so at run time the library's vendor detection finds no
 * Motorola stack, as on any other device. Behaviour, were it present: a device offers no GATT
 * services and no connection is made.
 */
package com.motorola.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BluetoothGatt {

    public BluetoothGatt(Context context) {
    }

    public String[] getGattPrimaryServices(BluetoothDevice device) {
        return new String[0];
    }

    public boolean connectGatt(BluetoothDevice device, String service, IBluetoothGattCallback callback) {
        return false;
    }

    public void disconnectGatt(BluetoothDevice device, String service) {
    }
}
