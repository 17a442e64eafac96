/*
 * Opens a connection for a "btspp:" URL by picking the LE connector class that matches the
 * Bluetooth stack present on the device. connect cuts the device address out of the URL and
 * fetches the BluetoothDevice from the adapter. It then asks detectBleStack which stack exists,
 * loads the matching connector class by name and builds it reflectively. The detected stack is
 * cached in a static field shared by all calls, so probing runs once per process. Failures in the
 * parsing and construction steps are caught and end in a null result.
 */
package com.ixrilia.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

final class BluetoothConnector {

    /**
     * Cache of the probe result: UNKNOWN until the first detectBleStack call, after which every
     * path through that method has stored a detected value.
     */
    private static BleStack bleStack = BleStack.UNKNOWN;

    /**
     * Probes classes in a fixed order. MOTOROLA_ICS and MOTOROLA_GB are tried only when the base
     * vendor GATT class loads. SAMSUNG is tried only if neither of those matched, and anything
     * else becomes STANDARD_ANDROID.
     */
    private static BleStack detectBleStack() {
        BleStack r;

        if (bleStack != BleStack.UNKNOWN) {
            r = bleStack;
        } else {
            try {
                Class.forName("com.motorola.bluetoothle.BluetoothGatt");

                try {
                    Class cls = Class.forName("android.bluetooth.BluetoothGattService");

                    try {
                        cls.getDeclaredMethod("discoverCharacteristics", new Class[0]);
                        cls.getDeclaredMethod("getCharacteristics", new Class[0]);
                        // Having the class with both methods is not enough: below API level 14
                        // this falls through to the MOTOROLA_GB probe.
                        if (Build.VERSION.SDK_INT >= 14) {
                            Log.i("BLE", "FOUND MOTOROLA ICS ADD-ON SDK");
                            bleStack = BleStack.MOTOROLA_ICS;
                            return BleStack.MOTOROLA_ICS;
                        }
                    } catch (NoSuchMethodException e1) {
                    }
                } catch (ClassNotFoundException e2) {
                }

                try {
                    Class.forName("android.server.BluetoothGattService");
                    Class.forName("com.motorola.bluetoothle.IBluetoothGattCallback");

                    // Only API level 10 qualifies; any other level drops out to the SAMSUNG probe
                    // below.
                    if (Build.VERSION.SDK_INT == 10) {
                        Log.i("BLE", "FOUND MOTOROLA GB ADD-ON SDK");
                        bleStack = BleStack.MOTOROLA_GB;
                        return BleStack.MOTOROLA_GB;
                    }

                } catch (ClassNotFoundException e2) {
                }
            } catch (ClassNotFoundException e1) {
            }

            // Reached when no MOTOROLA stack matched, including when its base class is missing
            // entirely.
            try {
                Class.forName("com.samsung.bluetoothle.BluetoothLEClientProfile");
                Log.i("BLE", "FOUND SAMSUNG BLUETOOTH LE");
                r = BleStack.SAMSUNG;
                bleStack = r;
            } catch (ClassNotFoundException e3) {
                Log.i("BLE", "Not found low energy module.");
                r = BleStack.STANDARD_ANDROID;
                bleStack = r;
            }
        }

        return r;
    }

    /**
     * Returns null when the URL is null or not btspp:, when the adapter is missing or disabled, or
     * when the address cannot be cut from the URL. It also returns null when the stack maps to no
     * connector, or when the connector cannot be loaded or constructed.
     */
    public static Connection connect(String url, String mode) {
        BluetoothDevice dev;
        BindableConnection conn = null;

        if (url != null) {
            String prot = null;
            if (url.regionMatches(true, 0, "btspp:", 0, 6)) {
                prot = "btspp:";

                BluetoothAdapter adapter = SearchFactory.getAdapter();
                if ((adapter != null) && (adapter.isEnabled())) {

                    String rawDevAddress = null;

                    try {

                        // skip the "//" after the scheme and take the 12 hex digits of the address
                        rawDevAddress = url.substring(prot.length() + 2, prot.length() + 14);

                        StringBuffer devAddress = new StringBuffer();
                        for (int i = 0; i < 6; i++) {

                            devAddress.append(rawDevAddress.substring(i * 2, i * 2 + 2));
                            if (i < 5) {
                                devAddress.append(":");
                            }
                        }

                        // Upper case because Android's getRemoteDevice accepts only upper-case hex
                        // addresses.
                        rawDevAddress = devAddress.toString().toUpperCase();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A URL shorter than 20 characters makes substring throw; the address
                        // becomes null and connect returns null.
                        rawDevAddress = null;
                    }

                    if (rawDevAddress != null) {
                        dev = adapter.getRemoteDevice(rawDevAddress);
                        if (dev == null) {
                            return null;
                        }

                        try {

                            Class conncls = null;
                            BleStack stack = detectBleStack();

                            // Each supported stack maps to its own connector class, loaded by name
                            // only at this point; UNKNOWN, HTC and STANDARD_ANDROID fall to the
                            // default.
                            switch (stack) {
                                case MOTOROLA_GB:
                                    conncls = Class.forName("com.ixrilia.controller.MotorolaGattConnector");
                                    break;
                                case MOTOROLA_ICS:
                                    conncls = Class.forName("com.ixrilia.controller.GattServiceConnector");
                                    break;
                                case SAMSUNG:
                                    conncls = Class.forName("com.ixrilia.controller.LeGattConnector");
                                    break;
                                default:
                                    conncls = null;
                                    break;
                            }

                            if (conncls != null) {
                                // Every connector must declare a (BluetoothDevice, String, String)
                                // constructor; it receives the device, the full original URL and
                                // the mode unchanged.
                                Constructor constr = conncls.getDeclaredConstructor(new Class[]{BluetoothDevice.class, String.class, String.class});

                                // The result must be a BindableConnection; a failed cast, like a
                                // constructor exception, is swallowed below and leaves conn null.
                                conn = (BindableConnection) constr.newInstance(new Object[]{dev, url, mode});
                                Log.i("BLE", "Created:" + conn);
                            }
                        } catch (InvocationTargetException ite) {
                        } catch (Exception e) {
                        }
                    }
                }
            }

        }

        // Null unless a connector was built above.
        return conn;
    }
}
