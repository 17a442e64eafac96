/*
 * Connects to a paired Bluetooth device's GATT service through reflective VendorMethods calls.
 * connect checks that the device is bonded and the connector idle, and registers a broadcast
 * receiver for ACL and GATT actions. Then, holding this object's monitor, it marks itself
 * CONNECTING, requests the services for a fixed service UUID and waits up to ten seconds for a
 * notify. Success is judged only by state being CONNECTED afterwards. Any other outcome
 * unregisters the receiver, runs disconnect and leaves the state DISCONNECTED.
 */
package com.ixrilia.controller;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.util.Log;

import com.ixrilia.app.ApplicationHolder;

import java.io.IOException;

class GattServiceConnector extends BindableConnection {
  private String tag;
  /**
   * Read and written under this object's monitor in connect and disconnect.
   */
  private ServiceConnectionState state;
  private String name;
  private Controller listener;
  private String identifier;
  private BluetoothDevice device;
  private BluetoothGattService gattService;
  private BroadcastReceiver receiver;

  /** The constructor BluetoothConnector calls: the device, its btspp url and its friendly name. */
  GattServiceConnector(BluetoothDevice device, String url, String name) {
    this.tag = getClass().getSimpleName();
    this.device = device;
    // The url argument is kept in name and the name argument in identifier, so getUrl returns name
    // and getName returns identifier.
    this.name = url;
    this.identifier = name;
    this.state = ServiceConnectionState.DISCONNECTED;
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

    if (state != ServiceConnectionState.DISCONNECTED) {
      throw new java.io.IOException("Already connected.");
    }

    // Prefers the process-wide Application and falls back to the current activity's, which
    // IxriliaActivity and IxriliaListActivity set in onResume and clear in onPause.
    Application app = ApplicationHolder.getApplication();
    if (app == null) {
      Activity activity = ActivityHolder.getActivity();
      app = activity.getApplication();
    }
    try {

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
      intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
      intentFilter.addAction("android.bleutooth.device.action.GATT_SERVICE");
      intentFilter.addAction("android.bleutooth.device.action.GATT_SERVICES_CHANGED");
      intentFilter.addAction("android.bluetooth.device.action.GATT");
      app.registerReceiver(this.receiver, intentFilter);

      Log.i(tag, "Connecting to " + identifier);

      // The monitor is held from the service request through wait, so a notify, which must also
      // take this monitor, cannot land before wait starts and be missed.
      synchronized (this) {
        state = ServiceConnectionState.CONNECTING;

        ParcelUuid[] uuids = new ParcelUuid[]{ParcelUuid
          .fromString("5f860120-3f99-11e2-9eac-0002a5d5c51b")};
        VendorMethods.call(device, "getGattServices", new Class[] { java.util.UUID.class }, uuids[0].getUuid());
        try {
          // wait 10 seconds for signal to exit
          wait(10000);
        } catch (InterruptedException e) {
        }
      }
      if (state != ServiceConnectionState.CONNECTED) {
        throw new IOException("Connection failed.");
      }
    } catch (Exception e) {
      // Every exception, including the IOException thrown just above, is logged and replaced by
      // one generic IOException.
      e.printStackTrace();
      throw new IOException("Connection failed.");
    } finally {
      // Cleanup for any outcome but CONNECTED; disconnect still acts here because isConnected
      // counts CONNECTING as connected.
      if (state != ServiceConnectionState.CONNECTED) {
        // failure to connect, cleanup
        try {
          app.unregisterReceiver(this.receiver);
        } catch (Exception exxx) {
        }
        disconnect();
        state = ServiceConnectionState.DISCONNECTED;
      }
    }
  }

  @Override
  public final byte[] readPacket(byte[] buffer)
    throws java.io.IOException {
    // Packet transfer is not supported here: readPacket and writePacket both always throw.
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
    // Only CONNECTING or CONNECTED trigger teardown, so a second call does nothing.
    if (isConnected()) {

      Log.i(tag, "Disconnecting from " + identifier);

      synchronized (this) {
        try {
          try {
            VendorMethods.call(this.gattService, "deregisterWatcher");
          } catch (final Exception ex) {
          }
          state = ServiceConnectionState.DISCONNECTING;
          Log.i(tag, "- invoke close.");
          VendorMethods.call(this.gattService, "close");
        } catch (final Exception ex) {
        } finally {
          // The finally block clears the service reference and the state even when close throws.
          this.gattService = null;
          state = ServiceConnectionState.DISCONNECTED;
        }
      }

    }
  }

  @Override
  public final boolean isBuffered() {
    return false;
  }
}
