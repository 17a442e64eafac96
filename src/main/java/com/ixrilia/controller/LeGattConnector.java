package com.ixrilia.controller;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixrilia.app.ApplicationHolder;

import java.io.IOException;

/**
 * Connection over an LE client profile; packet I/O is unsupported and always throws.
 */
class LeGattConnector extends BindableConnection {

  private static String tag;

  LeClientProfile connector;
  private ConnectionState state;
  private String name;
  private String identifier;
  private BluetoothDevice device;
  private BroadcastReceiver receiver;
  private Controller listener;

  static {
    tag = LeGattConnector.class.getSimpleName();
  }

  /** The constructor BluetoothConnector calls: the device, its btspp url and its friendly name. */
  LeGattConnector(BluetoothDevice device, String url, String name) {
    this.device = device;
    this.name = url;
    this.identifier = name;
    this.state = ConnectionState.DISCONNECTED;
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
  public final void connect() throws IOException {
    if (state != ConnectionState.DISCONNECTED) {
      throw new IOException("Already connected.");
    }

    Application app = ApplicationHolder.getApplication();
    if (app == null) {
      Activity activity = ActivityHolder.getActivity();
      app = activity.getApplication();
    }

    Looper currentLooper = Looper.myLooper();

    // Without a Looper on this thread, the profile is built by a task posted to the main thread.
    if (currentLooper == null) {
      Looper mainLooper = Looper.getMainLooper();
      Handler handler = new Handler(mainLooper);

      // this thread has no looper, so the profile is created on the main
      // thread while this thread blocks until that is done. this task should
      // execute quickly.

      final int pollInterval = 10;
      final int timeoutDuration = 10000;

      ConnectResult connectResult = new ConnectResult(this);
      handler.post(new MainLooperConnectTask(this, app, connectResult));
      // 10000 / 10 gives 1000 polls of 10 ms, about 10 s in total.
      int attemptsRemaining = timeoutDuration / pollInterval;

      try {
        // drive through the loop waiting for the handler to execute and
        // indicate it is complete, or we time out, whichever comes sooner.
        while (!connectResult.connected && (attemptsRemaining-- > 0)) {
          Thread.sleep(pollInterval);
        }
        // whether we timed out or not, if the task has not completed we have
        // failed.
        if (!connectResult.connected) {
          throw new RuntimeException("timeout");
        }
      } catch (InterruptedException e) {
        // interrupted while waiting, the state of the profile is unknown.
        throw new RuntimeException(e);
      }
    } else {
      // if we are running in this "thread" we should be good to create a
      // LeConnector on the spot.
      connector = new LeClientProfile(this, app);
    }

    try {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
      intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
      intentFilter.addAction("com.ixrilia.zc.SamsungGattConnector.action.connected");
      intentFilter.addAction("com.ixrilia.zc.SamsungGattConnector.action.disconnected");
      intentFilter.addAction("com.ixrilia.zc.SamsungGattConnector.action.charrefresh");
      app.registerReceiver(receiver, intentFilter);

      Log.i(tag, "Connecting to " + identifier);

      synchronized (this) {
        state = ConnectionState.CONNECTING;

        // Unbonded devices start bonding and rely on broadcasts to continue; other bond states
        // just wait.
        switch (device.getBondState()) {
        case BluetoothDevice.BOND_NONE:
          Log.i(tag, "BOND_NONE state");
          device.createBond();
          break;
        case BluetoothDevice.BOND_BONDED:
          Log.i(tag, "BOND_BONDED state");
          connectBonded();
          break;
        }

        try {
          // wait 10 seconds for signal to exit
          wait(10000);
        } catch (InterruptedException e) {
        }
      }
      if (state != ConnectionState.CONNECTED) {
        throw new IOException("Connection failed.");
      }

    } catch (Exception e) {
      e.printStackTrace();
      throw new IOException("Connection failed.");
    } finally {
      if (state != ConnectionState.CONNECTED) {
        // failure to connect, cleanup
        try {
          app.unregisterReceiver(receiver);
        } catch (Exception exxx) {
        }
        disconnect();
      }
    }
  }

  @Override
  public final boolean isConnected() {
    boolean rv = false;
    switch (state) {
    case CONNECTING:
    case CONNECTED: {
      rv = true;
      break;
    }
    case DISCONNECTED:
    case DISCONNECTING: {
      rv = false;
    }
    }
    return rv;
  }

  @Override
  public final void disconnect() {
    if (isConnected()) {
      try {
        Log.i(tag, "Disconnecting from " + identifier);
        state = ConnectionState.DISCONNECTING;

        disconnectBonded();
      } catch (final Exception ex) {
      }
      state = ConnectionState.DISCONNECTED;
    }
  }

  @Override
  public final boolean isBuffered() {
    return false;
  }

  @Override
  final void bind(Controller controller) {
    listener = controller;
  }

  private synchronized void connectBonded() {
    Log.i(tag, "Connect device name=" + device.getName() + ", addr="
        + device.getAddress());
    connector.setRemoteDevice(device);
    if ((Boolean) VendorMethods.call(device, "isLEDeviceConnected")) {
      if (connector.connectLEDevice(device)) {
        Log.i(tag, "connect successful");
      } else {
        Log.i(tag, "connect failed");
        // A failed connect removes the bond, so the next attempt starts bonding again.
        device.removeBond();
      }
    } else {
      Log.i(tag, "isLEDeviceConnected is false");
      device.removeBond();
    }
  }

  private synchronized void disconnectBonded() {
    if ((connector != null) && (device != null)) {
      Log.i(tag, "Disconnect device name=" + device.getName() + ", addr="
          + device.getAddress());
      connector.disconnectLEDevice(device);
      // Disconnect also removes the bond.
      device.removeBond();
    }
  }

  @Override
  public final byte[] readPacket(byte[] buffer) throws IOException {
    throw new IOException();
  }

  @Override
  public final void writePacket(byte[] data) throws IOException {
    throw new IOException();

  }
}
