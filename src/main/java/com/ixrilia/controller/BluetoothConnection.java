/*
 * Opens a Bluetooth RFCOMM link to one device named by a "btspp:" url and reads packets made of a
 * length byte followed by that many payload bytes. connect() resolves the device from the url,
 * waits out a 5000 ms gap after a recent disconnect from the same address, picks a way to create
 * the socket from the "connect-mode" setting, and then opens the socket and its streams.
 * readPacket and writePacket need a successful connect() first. disconnect() closes everything and
 * records the time that the next connect() waits against. The mode flags and the disconnect-time
 * map are static, so all instances share them.
 */
package com.ixrilia.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.Log;

import com.ixrilia.app.ApplicationHolder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class BluetoothConnection implements Connection {
    private static final String TAG = BluetoothConnection.class.getSimpleName();
    /**
     * Maps a device address string to the elapsedRealtime() of its last disconnect. Because it is
     * static, the gap applies across instances, and each connect() prunes entries that are 5000 ms
     * old or older.
     */
    private static final ConcurrentHashMap lastConnectTimes = new ConcurrentHashMap(1);

    /**
     * Each connect() rewrites these three values from the connect mode and the API level, for all
     * instances at once.
     */
    private static boolean insecureMode = false;
    private static boolean fallbackMode = false;
    private static int connectMode = 0;

    private BluetoothDevice device;
    /**
     * Non-null from socket creation inside connect() until closeStreams() clears it; isConnected()
     * reports exactly this.
     */
    private volatile BluetoothSocket socket;
    private OutputStream outputStream;
    private DataInputStream inputStream;
    private String name;
    private String url;
    private BluetoothAdapter adapter;

    /**
     * Returns null instead of throwing when the url has any other scheme; url must not be null.
     */
    public static Connection create(String url, String friendlyName) {
        return !url.startsWith("btspp:") ? null : new BluetoothConnection(friendlyName, url);
    }

    BluetoothConnection(String friendlyName, String url) {
        this.name = friendlyName;
        this.url = url;
        adapter = SearchFactory.getAdapter();
    }

    private BluetoothDevice getRemoteDevice() throws IOException {
        BluetoothDevice result = null;

        if (url != null)
        {
            String bdAddrStr = null;

            if ((url != null)
                    && (url.length() >= 6)
                    && (url.substring(0, 6).equalsIgnoreCase("btspp:")))
            {
                bdAddrStr = url.substring(8, 20);
            }
            StringBuffer bufSb = new StringBuffer();

            // Turn the 12 hex digits of the address into colon-separated pairs.
            for (int index = 0; index < 6; ++index)
            {
                bufSb.append(bdAddrStr.substring(index * 2, index
                        * 2 + 2));
                if (index < 5) {
                    bufSb.append(":");
                }
            }

            if (!adapter.isEnabled()) {
                throw new IOException();
            }
            result = adapter.getRemoteDevice(bufSb
                    .toString().toUpperCase());
        }

        if (result == null) {
            throw new IOException();
        }

        return result;
    }

    @Override
    public final String getUrl() {
        return this.url;
    }

    @Override
    public final void connect() throws IOException {
        if (this.socket != null)
            throw new IOException("illegal state");
        if (this.url == null) {
            throw new IOException("illegal argument");
        }

        if (this.device == null) {
            this.device = getRemoteDevice();
            if (this.device == null) {
                throw new IOException();
            }

        }

        // Wait until at least 5 seconds have passed since the last disconnect from this device.
        Iterator i = lastConnectTimes.entrySet().iterator();
        // Drops entries whose disconnect is 5000 ms or more in the past, then sleeps out the rest
        // of this device's gap. A disconnect at 10000 ms and a connect at 12000 ms give delta 2000
        // and a 3000 ms sleep. An interrupt here escapes as a RuntimeException rather than an
        // IOException, because this wait lies outside the try below.
        long t = SystemClock.elapsedRealtime();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry)i.next();
            if (t - (Long)e.getValue() >= 5000L) {
                i.remove();
            }
        }
        Long l = (Long)lastConnectTimes.get(this.device.getAddress());
        if (l != null) {
            long delta = SystemClock.elapsedRealtime() - l;
            if (delta < 5000L) {
                try {
                    Log.i(TAG, "connect() wait for " + (5000L - delta) + " sec to make sure bluetooth is stabled");
                    Thread.sleep(5000L - delta);
                } catch (InterruptedException ie) {
                    throw new RuntimeException("interrupt:" + ie.getMessage());
                }
            }
            // The entry is removed once waited out, so the gap applies only to the first connect
            // after each disconnect.
            lastConnectTimes.remove(this.device.getAddress());
        }

        try
        {
            fallbackMode = false;

            // Modes 1 and 5 select an insecure socket, 2 and 4 a secure one, and 3 a secure one
            // with fallbackMode set. Any other value leaves both flags false, the same as mode 1.
            connectMode = ApplicationHolder.getInt("connect-mode");
            Log.i(TAG, "CONNECT-METHOD: " + connectMode);

            boolean secure = false;
            switch (connectMode)
            {
                case 1:
                    fallbackMode = false;
                    secure = false;
                    break;

                case 2:
                    fallbackMode = false;
                    secure = true;
                    break;

                case 3:
                    fallbackMode = true;
                    secure = true;
                    break;

                case 4:
                    fallbackMode = false;
                    secure = true;
                    break;

                case 5:
                    fallbackMode = false;
                    secure = false;
                    break;
            }

            if ((fallbackMode) && (!secure)) {
                Log.e(TAG, "Failed configuration.");
                throw new RuntimeException("illegal mode");
            }

            if ((Build.VERSION.SDK_INT >= 10) && (!secure))
                BluetoothConnection.insecureMode = true;
            else {
                BluetoothConnection.insecureMode = false;
            }

            ParcelUuid uuid = null;

            // The device named "Ixrilia JS1 D" gets the first UUID only in insecure mode. Any
            // other device gets the second UUID unless fallbackMode is set without insecure mode.
            // In mode 5 or insecure mode, a null uuid makes uuid.getUuid() throw, and connect()
            // reports that as an IOException.
            if (this.device.getName().compareTo("Ixrilia JS1 D") == 0)
            {
                if (insecureMode)
                    uuid = new ParcelUuid(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            }
            else if ((insecureMode) || (!fallbackMode)) {
                uuid = new ParcelUuid(UUID.fromString("8E1F0CF7-508F-4875-B62C-FBB67FD34812"));
            }

            Log.i(TAG, "**** Connecting... ******");

            IOException lastException = null;
            // With maxRetry 0 the loop makes a single attempt. Raising it adds attempts separated
            // by sleeps of 1000 ms, 2000 ms and so on. Each failed attempt closes its socket, so
            // the loop condition sees null again.
            int maxRetry = 0;
            int retryCnt = 0;

            while ((this.socket == null) && (retryCnt <= maxRetry))
            {
                if (retryCnt > 0) {
                    try {
                        Thread.sleep(retryCnt * 1000);
                    } catch (InterruptedException ie) {
                    }
                }

                try
                {
                    try
                    {
                        if (connectMode == 5) {
                            this.socket = this.device.createRfcommSocketToServiceRecord(uuid.getUuid());
                        } else if (insecureMode) {
                            Method m = this.device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[] { UUID.class });
                            this.socket = ((BluetoothSocket) m.invoke(this.device, new Object[] { uuid.getUuid() }));
                        }
                        else
                        {
                            // Build the socket through the hidden BluetoothSocket constructor.
                            int channel = connectMode == 4 ? -1 : 1;
                            Constructor c = BluetoothSocket.class.getDeclaredConstructor(new Class[] { Integer.TYPE, Integer.TYPE, Boolean.TYPE, Boolean.TYPE, BluetoothDevice.class, Integer.TYPE, ParcelUuid.class });

                            c.setAccessible(true);
                            this.socket = ((BluetoothSocket)c.newInstance(new Object[] { Integer.valueOf(1), Integer.valueOf(-1), Boolean.valueOf(false), Boolean.valueOf(true), this.device, Integer.valueOf(channel), uuid }));
                        }

                    }
                    catch (InvocationTargetException e)
                    {
                        // An IOException cause is rethrown as IOException, so the retry catch
                        // below records it. Any other cause, and any other reflection failure,
                        // becomes a RuntimeException. That exception leaves the loop and the outer
                        // handler turns it into an IOException.
                        Throwable c = e.getCause();

                        if ((c != null) && ((c instanceof IOException)))
                        {
                            throw new IOException("sock: " + c.getMessage());
                        }

                        throw new RuntimeException("sock: " + e.getMessage());
                    }
                    catch (Exception e) {
                        throw new RuntimeException("sock: " + e.getMessage());
                    }

                    if (this.adapter.isDiscovering()) {
                        this.adapter.cancelDiscovery();
                    }

                    this.socket.connect();
                    this.outputStream = this.socket.getOutputStream();
                    this.inputStream = new DataInputStream(this.socket.getInputStream());

                    Log.i(TAG, "**** Connected. ******");

                    return;
                }
                catch (IOException ioe) {
                    lastException = ioe;
                    closeQuietly();
                }
                retryCnt++;
            }

            // Reached only when every attempt failed. The last failure's message is kept if it is
            // non-empty; otherwise the message is "connect failed".
            if (this.socket == null) {
                Log.i(TAG, "**** Connect failed. ******");
                if (lastException != null) {
                    String msg = lastException.getMessage();
                    if ((msg != null) && (msg.length() > 0)) {
                        throw new IOException(msg);
                    }
                }
                throw new IOException("connect failed");
            }
        }
        catch (IllegalArgumentException e) {
            // IllegalArgumentException and SecurityException must be caught before their
            // superclass RuntimeException. Each handler closes any half-open socket.
            // SecurityException is rethrown unchanged; the other two become an IOException with a
            // "failed:" prefix.
            closeQuietly();
            throw new IOException("failed:" + e.getMessage());
        }
        catch (SecurityException e) {
            closeQuietly();

            throw e;
        }
        catch (RuntimeException e) {
            closeQuietly();

            throw new IOException("failed:" + e.getMessage());
        }
    }

    @Override
    public final void disconnect() {
        // Records the disconnect time so the next connect to this device waits out the 5000 ms
        // gap.
        if (this.socket != null) {
            lastConnectTimes.put(this.device.getAddress(), SystemClock.elapsedRealtime());
            try {
                // Close failures are rethrown unchecked through sneakyThrow, because disconnect()
                // declares no IOException; the time is recorded first either way.
                closeStreams();
            } catch (IOException ex) {
                throw sneakyThrow(ex);
            }
        }
    }

    @Override
    public final boolean isConnected() {
        return this.socket != null;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final boolean isBuffered() {
        return false;
    }

    @Override
    public final byte[] readPacket(byte[] oldBuf) throws IOException {
        // The result holds the length (0 to 255) in element 0 and the payload in elements 1 to
        // len. oldBuf is reused when it has at least len + 1 elements, so callers must take the
        // length from element 0. Example: a length of 5 with a 4-element oldBuf allocates a new
        // 6-element array.
        int len = 0;

        byte[] lenBuf = new byte[1];
        // At end of stream the length is -1 and no packet is returned.
        len = this.inputStream.read(lenBuf) < 0 ? -1 : lenBuf[0] & 0xFF;

        byte[] buf = null;

        if (len < 0) {
            buf = null;
        } else {
            buf = oldBuf;
            if ((buf == null) || (buf.length < len + 1)) {
                buf = new byte[len + 1];
            }

            if (this.socket != null) {
                this.inputStream.readFully(buf, 1, len);
            }
            buf[0] = (byte)len;
        }

        return buf;
    }

    @Override
    public final void writePacket(byte[] packet) throws IOException {
        this.outputStream.write(packet);
    }

    /**
     * Closes input, output, then socket, and carries on past failures so all three are closed and
     * nulled. The last failure is thrown at the end. Nulling the socket lets a new connect()
     * start.
     */
    private void closeStreams() throws IOException {
        IOException ex = null;
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException ioe) {
                ex = ioe;
                ioe.printStackTrace();
            }
            this.inputStream = null;
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException ioe) {
                ex = ioe;
                ioe.printStackTrace();
            }
            this.outputStream = null;
        }
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException ioe) {
                ex = ioe;
                ioe.printStackTrace();
            }
            this.socket = null;
        }
        if (ex != null)
            throw ex;
    }

    /**
     * Used on connect() failure paths, where a close error is logged so it does not replace the
     * original exception.
     */
    private void closeQuietly()
    {
        try
        {
            closeStreams();
        }
        catch (IOException ex)
        {
            Log.i(TAG, "cleanup failed", ex);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
