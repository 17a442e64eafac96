/*
 * Picks and caches a DeviceFactory on first use, then forwards connection and session requests to
 * it.
 */
package com.ixrilia.controller;

import android.util.Log;

public final class DeviceLoader
{
    private static DeviceFactory factory;

    public static Connection createConnection(String url,
                                              String name) {
        return loadFactory().createConnection(url, name);
    }

    public static DeviceSession getSession()
    {
        return loadFactory().createSession();
    }

    /**
     * Tries SearchFactory, then BbDeviceFactory, then Jsr82DeviceFactory by class name and keeps
     * the first that loads and instantiates. If none does, the last failure is wrapped in a
     * RuntimeException, and a later call tries again.
     */
    private static DeviceFactory loadFactory() {
        if (factory == null) {
            try {

                factory = (DeviceFactory)Class.forName("com.ixrilia.controller.SearchFactory").newInstance();
            } catch (Exception ex) {
                Log.i("IDeviceFactory", "not Android");
                try {
                    factory = (DeviceFactory)Class.forName("com.ixrilia.zc.BbDeviceFactory").newInstance();
                } catch (Exception ex2) {
                    Log.i("IDeviceFactory", "not BlackBerry");
                    try {
                        factory = (DeviceFactory)Class.forName("com.ixrilia.zc.Jsr82DeviceFactory").newInstance();
                    } catch (Exception ex3) {
                        throw new RuntimeException(ex3);
                    }
                }
            }
        }

        return factory;
    }

    /**
     * True when the class net.rim.device.api.system.Device can be loaded.
     */
    static boolean isBlackBerry() {
        boolean result = false;
        try
        {
            Class.forName("net.rim.device.api.system.Device");
            result = true;
        } catch (ClassNotFoundException ex) {
            result = false;
        }
        return result;
    }
}
