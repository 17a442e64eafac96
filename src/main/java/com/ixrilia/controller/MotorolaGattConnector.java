/*
 * Opens a GATT link to a paired device through the Motorola Bluetooth LE library for one fixed
 * service UUID. connect requires a bonded device and an idle connector, and registers a broadcast
 * receiver for ACL and Motorola GATT actions. Then, holding this object's monitor, it creates a
 * BluetoothGatt, lists the device's primary services and calls connectGatt with the stored
 * callback for each entry equal to that UUID. After an accepted request it waits up to ten seconds
 * for a notify, and only a state of CONNECTED afterwards counts as success. Every other outcome
 * unregisters the receiver, runs disconnect and resets the state to DISCONNECTED.
 */
package com.ixrilia.controller;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import com.motorola.bluetoothle.BluetoothGatt;
import com.motorola.bluetoothle.IBluetoothGattCallback;
import com.ixrilia.app.ApplicationHolder;

import java.io.IOException;

class MotorolaGattConnector extends BindableConnection {
  private String tag;
  /**
   * Changed under this object's monitor; isConnected treats CONNECTING and CONNECTED as connected.
   */
  private GattConnectionState state;
  private String name;
  private Controller listener;
  private String identifier;
  private BluetoothDevice device;
  private BluetoothGatt gatt;
  private BroadcastReceiver receiver;
  private IBluetoothGattCallback.Stub callback;

  /** The constructor BluetoothConnector calls: the device, its btspp url and its friendly name. */
  MotorolaGattConnector(BluetoothDevice device, String url, String name) {
    this.tag = getClass().getSimpleName();
    this.device = device;
    // The url argument goes into name and the name argument into identifier, matching getUrl and
    // getName.
    this.name = url;
    this.identifier = name;
    this.state = GattConnectionState.DISCONNECTED;
  }

  @Override
  final void bind(Controller controller) {
    this.listener = controller;
  }

  @Override
  public final String getName() {
    return identifier;
  }

  @Override
  public final String getUrl() {
    return name;
  }

  @Override
  public final void connect() throws java.io.IOException {
    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
      throw new java.io.IOException("Device is not paired.");
    }

    if (state != GattConnectionState.DISCONNECTED) {
      throw new java.io.IOException("Already connected.");
    }

    // Falls back to the resumed activity's Application when ApplicationHolder has none.
    Application app = ApplicationHolder.getApplication();
    if (app == null) {
      Activity activity = ActivityHolder.getActivity();
      app = activity.getApplication();
    }
    try {

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
      intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
      intentFilter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CONNECTED");
      intentFilter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_DISCONNECTED");
      intentFilter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_GET");
      intentFilter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_READ");
      intentFilter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_WRITE");
      intentFilter.addAction("com.motorola.bluetoothle.bluetoothgatt.SET_COMPLETE");
      intentFilter.addAction("com.motorola.bluetoothle.bluetoothgatt.GET_COMPLETE");
      app.registerReceiver(this.receiver, intentFilter);

      Log.i(tag, "Connecting to " + identifier);

      synchronized (this) {

        // A new BluetoothGatt is created on every connect attempt.
        gatt = new BluetoothGatt(app);

        String[] supportedGattServices = gatt.getGattPrimaryServices(device);
        // A null list means no services were reported; state stays DISCONNECTED and the check
        // below fails.
        if (supportedGattServices != null) {
          for (int i = 0; i < supportedGattServices.length; i++) {
            Log.i(tag, "SERVICE:" + supportedGattServices[i]);
            // The comparison ignores case, so the UUID matches in either letter case.
            if (supportedGattServices[i].equalsIgnoreCase("5f860120-3f99-11e2-9eac-0002a5d5c51b")) {
              // Set before connectGatt so that, if the link does not come up, the cleanup's
              // disconnect call still closes it.
              state = GattConnectionState.CONNECTING;
              boolean result = gatt.connectGatt(device, "5f860120-3f99-11e2-9eac-0002a5d5c51b", callback);
              // When connectGatt returns false there is no wait; state stays CONNECTING and the
              // check below reports failure.
              if (result) {
                try {
                  wait(10000);
                } catch (InterruptedException e) {
                  // Restores the interrupt flag rather than swallowing it; the state check below
                  // then fails the connect.
                  Thread.currentThread().interrupt();
                }
              }
            }
          }
        }

      }
      if (state != GattConnectionState.CONNECTED) {
        throw new IOException("Connection failed.");
      }
    } catch (Exception e) {
      // Any exception is logged and rethrown as one generic IOException.
      e.printStackTrace();
      throw new IOException("Connection failed.");
    } finally {
      if (state != GattConnectionState.CONNECTED) {
        // failure to connect, cleanup
        try {
          app.unregisterReceiver(this.receiver);
        } catch (Exception exxx) {
        }
        disconnect();
        state = GattConnectionState.DISCONNECTED;
      }
    }
  }

  @Override
  public final byte[] readPacket(byte[] buffer)
    throws java.io.IOException {
    throw new IOException();
  }

  @Override
  public final void writePacket(byte[] packet)
    throws java.io.IOException {
    throw new IOException();
  }

  @Override
  public final boolean isConnected() {
    boolean rv = false;

    switch (this.state) {
      case CONNECTING:
      case CONNECTED:
        rv = true;
        break;
      case DISCONNECTED:
      case DISCONNECTING:
        rv = false;
    }

    return rv;
  }

  @Override
  public final void disconnect() {
    if (isConnected()) {

      Log.i(tag, "Disconnecting from " + identifier);

      synchronized (this) {
        try {
          state = GattConnectionState.DISCONNECTING;
          Log.i(tag, "- invoke close.");
          // Disconnects the same fixed service UUID used by connect; any exception is ignored.
          gatt.disconnectGatt(device, "5f860120-3f99-11e2-9eac-0002a5d5c51b");
        } catch (final Exception ex) {
        } finally {
          // The finally block clears gatt and the state even if disconnectGatt throws.
          gatt = null;
          state = GattConnectionState.DISCONNECTED;
        }
      }

    }
  }

  @Override
  public final boolean isBuffered() {
    return false;
  }
}
