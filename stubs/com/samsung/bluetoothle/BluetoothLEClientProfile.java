/*
 * Stand-in for Samsung's Bluetooth LE add-on, a device API that only Samsung's own Android builds
 * carried and no registry serves. The build compiles against it but does not ship it (pom.xml
 * leaves it out of the output), so at run time the library's vendor detection finds no Samsung
 * stack, as on any other device. Behaviour, were it present: no LE link is ever made.
 */
package com.samsung.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;

public class BluetoothLEClientProfile {

    public BluetoothLEClientProfile(Context context) {
    }

    public void registerLEProfile(ArrayList<BluetoothLEClientService> services) {
    }

    public void setRemoteDevice(BluetoothDevice device) {
    }

    public boolean connectLEDevice(BluetoothDevice device) {
        return false;
    }

    public void disconnectLEDevice(BluetoothDevice device) {
    }
}
