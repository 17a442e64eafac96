/*
 * Stand-in for a service of Samsung's Bluetooth LE add-on; see BluetoothLEClientProfile.
 */
package com.samsung.bluetoothle;

public class BluetoothLEClientService {

    public BluetoothLEClientService(String uuid) {
    }
}
