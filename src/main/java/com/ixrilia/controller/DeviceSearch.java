/*
 * Builds the list of connectable controllers from Bluetooth LE discovery results, bonded Bluetooth
 * devices and local input devices. The constructor registers a DeviceFoundReceiver and starts LE
 * discovery, so foundDevices fills as broadcasts arrive. startSearch merges those results into the
 * bonded set and turns each device labelled "Ixrilia..." into a Bluetooth connection. It then adds
 * gamepad, joystick and alphabetic keyboard input devices whose names do not start with "Ixrilia"
 * as HID connectors. foundDevices is shared: the receiver writes it on broadcast delivery, and
 * startSearch reads it.
 */
package com.ixrilia.controller;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.ixrilia.app.ApplicationHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class DeviceSearch extends AndroidDeviceSearch {
    /**
     * Written by DeviceFoundReceiver with at most one entry per address, and read by startSearch.
     */
    ArrayList foundDevices;
    private BroadcastReceiver receiver;

    public DeviceSearch() {
        this.foundDevices = new ArrayList();
        this.receiver = new DeviceFoundReceiver(this);
        final IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        // The stored Application is preferred; otherwise the holder's Activity must be set,
        // because its application registers the receiver.
        Application application = ApplicationHolder.getApplication();
        if (application == null) {
            application = ActivityHolder.getActivity().getApplication();
        }
        application.registerReceiver(this.receiver, filter);
        this.foundDevices.clear();
        // Discovery is started through VendorMethods by name, the same method SearchFactory looks
        // up reflectively before choosing an LE search.
        VendorMethods.call(this.adapter, "startLeDiscovery");
        Log.i("SamsungLEDeviceSearch", "===== SamsungLEDeviceSearch created =====");
    }

    @Override
    public final void startSearch() {
        // Discovery is restarted only when it is not already running. If nothing has been found
        // yet, the thread sleeps one second so the receiver can report devices before the lists
        // are built.
        if (!this.adapter.isDiscovering()) {
            VendorMethods.call(this.adapter, "startLeDiscovery");
            if (this.foundDevices.size() == 0) {
                try {
                    Thread.sleep(1000L);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // devices is rebuilt on every call, so results of an earlier search are dropped.
        this.devices = new Vector();
        if (this.adapter != null) {
            this.bondedDevices = new HashSet();
            this.bondedDevices.addAll(this.adapter.getBondedDevices());
            // LE devices found by discovery replace bonded entries with the same address
            for (final BluetoothDevice device : (ArrayList<BluetoothDevice>) this.foundDevices) {
                boolean found = false;
                for (final Object bonded : this.bondedDevices) {
                    final BluetoothDevice bondedDevice = (BluetoothDevice) bonded;
                    if (bondedDevice.getAddress().equals(device.getAddress())) {
                        found = true;
                        // The set is changed inside the for-each, but break follows at once, so
                        // the iterator is never advanced after the change.
                        this.bondedDevices.remove(bondedDevice);
                        this.bondedDevices.add(device);
                        break;
                    }
                }
                if (!found) {
                    this.bondedDevices.add(device);
                }
            }
            for (final Object candidate : this.bondedDevices) {
                // discovering stays true while entries are converted, and is cleared at the end of
                // startSearch.
                this.discovering = true;
                final BluetoothDevice device = (BluetoothDevice) candidate;
                String address = device.getAddress();
                String name = device.getName();
                Log.d("SamsungLEDeviceSearch", "friendlyName=" + name);
                // A blank name counts as missing. For example, "  " trims to an empty string,
                // becomes null, and the label stays the address.
                if (name != null) {
                    name = name.trim();
                    if (name.length() <= 0) {
                        name = null;
                    }
                }
                if (name != null) {
                    address = name;
                }
                // Only devices whose label starts with Ixrilia become Bluetooth connections; all
                // others are skipped.
                if (!address.startsWith("Ixrilia")) continue;
                final String lowerAddress = device.getAddress().toLowerCase();
                // The label gets characters 14 through 19 of the URL built from the lowercase
                // address, uppercased and in parentheses.
                final String friendlyName = address + "(" + buildSppUrl(lowerAddress).substring(14, 20).toUpperCase() + ")";
                // A connection from BluetoothConnector is preferred; if it returns null, a plain
                // BluetoothConnection for the same URL is created.
                Connection connection = BluetoothConnector.connect(buildSppUrl(lowerAddress), friendlyName);
                if (connection == null) {
                    connection = new BluetoothConnection(friendlyName, buildSppUrl(lowerAddress));
                }
                this.devices.addElement(connection);
            }
        }
        final int[] deviceIds = InputDeviceWrapper.getDeviceIds();
        for (int count = deviceIds.length, j = 0; j < count; ++j) {
            final int id = deviceIds[j];
            final InputDeviceWrapper inputDevice = InputDeviceWrapper.getDevice(id);
            if (inputDevice == null) {
                Log.i("SamsungLEDeviceSearch", "InputDevice for id=" + id + " not found");
            } else {
                // The class bits are cleared so that the remaining source bits can be tested one
                // by one.
                final int sources = inputDevice.getSources() & ~InputDeviceWrapper.sourceClassMask;
                // Gamepad and joystick sources are checked only on API level 12 or later. A device
                // that also reports a touchscreen source is not treated as a gamepad.
                if (Build.VERSION.SDK_INT >= 12 && (sources & (InputDeviceWrapper.sourceGamepad | InputDeviceWrapper.sourceJoystick)) != 0x0 && (sources & InputDeviceWrapper.sourceTouchscreen) == 0x0) {
                    final String name = inputDevice.getName();
                    // This exclusion is the opposite of the Bluetooth filter above, so an
                    // Ixrilia-named controller is listed only as a Bluetooth connection.
                    if (!name.startsWith("Ixrilia")) {
                        // The input device id is appended to the name, so two devices with the
                        // same name get different labels.
                        this.devices.add(new HidConnector(inputDevice.getId(), name + "(" + inputDevice.getId() + ")", "hid://gamepad/"));
                    }
                } else if ((sources & InputDeviceWrapper.sourceKeyboard) != 0x0 && inputDevice.getKeyboardType() == InputDeviceWrapper.keyboardTypeAlphabetic) {
                    final String name = inputDevice.getName();
                    if (!name.startsWith("Ixrilia")) {
                        this.devices.add(new HidConnector(inputDevice.getId(), name + "(" + inputDevice.getId() + ")", "hid://keyboard/"));
                    }
                }
            }
        }
        this.discovering = false;
    }
}
