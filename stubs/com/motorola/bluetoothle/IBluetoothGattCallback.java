/*
 * Stand-in for the GATT callback of Motorola's Bluetooth LE add-on; see BluetoothGatt.
 */
package com.motorola.bluetoothle;

public interface IBluetoothGattCallback {

    abstract class Stub implements IBluetoothGattCallback {
    }
}
