/*
 * Supplies the device search session, stream connections and a shared BluetoothAdapter.
 * createSession builds its session once and caches it. It loads an LE search class by reflection
 * only when every reflective lookup on the Bluetooth classes succeeds, and falls back to
 * AndroidDeviceSearch otherwise. createConnection tries HID, then BluetoothConnector, then
 * BluetoothConnection. getAdapter caches the adapter in a static field that AdapterInitTask also
 * writes.
 */
package com.ixrilia.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class SearchFactory implements DeviceFactory
{
  private static final String logTag = SearchFactory.class.getSimpleName();
  private DeviceSession searchInstance;
  static BluetoothAdapter adapter;

  public SearchFactory()
  {
    this.searchInstance = null; }

  @Override
  public final DeviceSession createSession() {
    // The first result is cached, so later calls return the same session.
    if (this.searchInstance == null)
    {
      // Samsung LE search is only used when the platform exposes the LE API
      boolean leAvail = false;
      try {
        BluetoothAdapter.class.getDeclaredMethod("startLeDiscovery", new Class[0]);
        BluetoothDevice.class.getDeclaredMethod("getDeviceType", new Class[0]);
        BluetoothDevice.class.getDeclaredMethod("getRemoteServicePaths", new Class[0]);
        BluetoothDevice.class.getDeclaredMethod("", new Class[0]);
        BluetoothDevice.class.getDeclaredField("DEVICE_TYPE_LE");
        // leAvail becomes true only if every lookup above succeeds; any missing member leaves it
        // false.
        leAvail = true;
      } catch (NoSuchMethodException e) {
      }
      catch (NoSuchFieldException e) {
      }
      catch (SecurityException e) {
      }
      DeviceSession result = null;
      if (leAvail) {
        try {
          Class searchClass = Class.forName("");
          if (searchClass != null) {
            result = (DeviceSession)searchClass.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            Log.i(logTag, "SamsungLEDeviceSearch created.");
          }
        } catch (Exception e) {
          e.printStackTrace();
          result = new AndroidDeviceSearch();
        }
      } else {
        result = new AndroidDeviceSearch();
      }

      this.searchInstance = result;
    }

    return this.searchInstance;
  }

  @Override
  public final Connection createConnection(String name, String uri)
  {
    // The first non-null connector wins. An exception from any step is printed and yields null, as
    // does no connector matching.
    Log.d(getClass().getSimpleName(), "getStreamConnector() name=" + name + " uri=" + uri);
    Connection connection = null;
    try {
      connection = HidConnector.connect(uri, name);
      if (connection == null) {
        connection = BluetoothConnector.connect(uri, name);
        if (connection == null) {
          connection = BluetoothConnection.create(uri, name);
          if (connection == null)
            Log.i(logTag, uri + " not found");
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      connection = null;
    }
    return connection;
  }

  static BluetoothAdapter getAdapter()
  {
    if (adapter != null) {
      return adapter;
    }
    // Without a looper on this thread, AdapterInitTask runs on the main thread. This thread polls
    // the flag every 10 ms up to 1000 times, about 10 seconds, then throws on timeout; an
    // interrupt is rethrown as a RuntimeException.
    if (Looper.myLooper() == null) {
      // The adapter has to be obtained on a thread with a looper
      Handler handler = new Handler(Looper.getMainLooper());
      AdapterReadyFlag readyFlag = new AdapterReadyFlag();
      handler.post(new AdapterInitTask(readyFlag));
      int i = 1000;
      try {
        while (!readyFlag.ready) {
          if (i <= 0) {
            break;
          }
          i--;
          Thread.sleep(10L);
        }
        if (!readyFlag.ready)
          throw new RuntimeException("timeout"); 
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    } else {
      // A thread that already has a looper fetches the adapter directly.
      adapter = BluetoothAdapter.getDefaultAdapter();
    }
    return adapter;
  }
}
