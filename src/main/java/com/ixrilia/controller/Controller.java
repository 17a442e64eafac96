/*
 * Manages one controller link and fans its input out to registered listeners. connect() either
 * binds a BindableConnection, which then delivers input itself, or starts a PacketReader over a
 * plain Connection and checks its outcome after awaitClosed(). The fire and notify methods build
 * button, motion and state events and call the listeners while listenerLock is held. The link
 * fields are guarded by connectionLock. notifyDisconnected() clears the link so that connect() may
 * run again.
 */
package com.ixrilia.controller;

import com.ixrilia.controller.event.AnalogEvent;
import com.ixrilia.controller.event.ButtonEvent;
import com.ixrilia.controller.event.ButtonListener;
import com.ixrilia.controller.event.ControllerEvent;
import com.ixrilia.controller.event.ControllerListener;
import com.ixrilia.controller.event.JoystickEvent;
import com.ixrilia.controller.event.JoystickListener;
import com.ixrilia.controller.event.StateEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public final class Controller {

    private static String version;

    private DeviceDescriptor info;
    private BindableConnection connection;

    private final Object listenerLock = new Object();
    private final Object connectionLock = new Object();

    private final int clientId;

    private Vector statusListeners = null;
    private Vector buttonListeners = null;
    private Vector motionListeners = null;

    /**
     * While false, the fire and notify methods call no listener, and the fire methods return
     * false.
     */
    private volatile boolean running = true;

    private PacketReader connectionThread = null;

    /**
     * Passed in the StateEvent built by notifyDisconnected(): it is false when the drop followed a
     * call to disconnect(), which sets it false, and true otherwise. notifyDisconnected() resets
     * it to true.
     */
    private boolean fresh = true;

    private final boolean[] reportFlags = new boolean[4];

    private int state;

    private Controller(byte extraByte)
    {
        this.state = 1;

        this.clientId = 0;
    }

    public Controller()
    {
        this((byte) 0x0);
    }

    final int getClientId() {
        return this.clientId;
    }

    public final DeviceDescriptor getInfo() {
        return info;
    }

    final void setInfo(DeviceDescriptor info) {
        this.info = info;
    }

    public final boolean isRunning()
    {
        return this.running;
    }

    public final int getState()
    {
        return this.state;
    }

    /**
     * The list is created on first add. Vector keeps duplicates, so a listener added twice is
     * called twice.
     */
    public final void addStatusListener(ControllerListener listener)
    {
        if (listener == null)
        {
            throw new NullPointerException();
        }

        synchronized (this.listenerLock)
        {
            if (this.statusListeners == null)
            {
                this.statusListeners = new Vector(1);
            }

            this.statusListeners.addElement(listener);
        }
    }

    public final void removeStatusListener(ControllerListener listener)
    {
        synchronized (this.listenerLock)
        {
            if (this.statusListeners != null)
                this.statusListeners.removeElement(listener);
        }
    }

    public final void addButtonListener(ButtonListener listener)
    {
        if (listener == null)
        {
            throw new NullPointerException();
        }

        synchronized (this.listenerLock)
        {
            if (this.buttonListeners == null)
            {
                this.buttonListeners = new Vector(1);
            }

            this.buttonListeners.addElement(listener);
        }
    }

    public final void addMotionListener(JoystickListener listener)
    {
        if (listener == null)
        {
            throw new NullPointerException();
        }

        synchronized (this.listenerLock)
        {
            if (this.motionListeners == null)
            {
                this.motionListeners = new Vector(1);
            }

            this.motionListeners.addElement(listener);
        }
    }

    /**
     * One ButtonEvent is shared by all listeners, which are called in order of registration.
     * Returns false only when not running, and true even when no listener is registered.
     */
    final boolean fireButtonDown(int buttonCode)
    {
        synchronized (this.listenerLock)
        {
            if (!this.running)
            {
                return false;
            }

            if (this.buttonListeners != null)
            {
                ButtonEvent evt = new ButtonEvent(this, buttonCode);

                for (int i = 0; i < this.buttonListeners.size(); i++)
                {
                    ButtonListener buttonListener = (ButtonListener)this.buttonListeners.elementAt(i);
                    buttonListener.onButtonPressed(evt);
                }

            }

            return true;
        }
    }

    final boolean fireButtonUp(int buttonCode)
    {
        synchronized (this.listenerLock)
        {
            if (!this.running)
            {
                return false;
            }

            if (this.buttonListeners != null)
            {
                ButtonEvent evt = new ButtonEvent(this, buttonCode);

                for (int i = 0; i < this.buttonListeners.size(); i++)
                {
                    ButtonListener buttonListener = (ButtonListener)this.buttonListeners.elementAt(i);
                    buttonListener.onButtonReleased(evt);
                }

            }

            return true;
        }
    }

    final boolean fireMotion(int joystickCode, int newAX, int newAY, int oldAX, int oldAY, int newBX, int newBY)
    {
        synchronized (this.listenerLock)
        {
            if (!this.running)
            {
                return false;
            }

            if (this.motionListeners != null)
            {
                JoystickEvent evt = new JoystickEvent(this, joystickCode, newAX, newAY, oldAX, oldAY, newBX, newBY);

                for (int i = 0; i < this.motionListeners.size(); i++)
                {
                    JoystickListener joystickListener = (JoystickListener)this.motionListeners.elementAt(i);
                    joystickListener.onJoystickMoved(evt);
                }

            }

            return true;
        }
    }

    final void fireStatus(int id, int newVal, int min, int max)
    {
        synchronized (this.listenerLock)
        {
            if (!this.running)
            {
                return;
            }

            if (this.statusListeners != null)
            {
                // The event is built, but no listener is called with it.
                AnalogEvent evt = new AnalogEvent(this, id, newVal, min, max);

                for (int i = 0; i < this.statusListeners.size(); i++)
                {
                    ControllerListener statusListener = (ControllerListener)this.statusListeners.elementAt(i);
                }
            }
        }
    }

    final void notifyStatusChanged()
    {
        synchronized (this.listenerLock)
        {
            if (!this.running)
            {
                return;
            }

            if (this.statusListeners != null)
            {
                ControllerEvent evt = new ControllerEvent(this);

                for (int i = 0; i < this.statusListeners.size(); i++)
                {
                    ControllerListener statusListener = (ControllerListener)this.statusListeners.elementAt(i);
                    statusListener.onEvent(evt);
                }

            }

        }

    }

    /**
     * Listeners are called before the link fields are cleared. The fields are cleared even when
     * not running, so isConnected() turns false and connect() may be called again.
     */
    final void notifyDisconnected()
    {
        synchronized (this.listenerLock)
        {
            if (this.running && this.statusListeners != null)
            {
                StateEvent evt = new StateEvent(this, this.fresh);

                for (int i = 0; i < this.statusListeners.size(); i++)
                {
                    ControllerListener statusListener = (ControllerListener)this.statusListeners.elementAt(i);
                    statusListener.onStateChanged(evt);
                }

            }

        }

        synchronized (this.connectionLock)
        {
            this.connectionThread = null;
            this.connection = null;
        }

        this.fresh = true;
    }

    /**
     * True if either the bound connection or the reader reports a connection. connect() and
     * disconnect() call this while already holding connectionLock, which Java's reentrant monitors
     * allow.
     */
    public final boolean isConnected() {
        synchronized (this.connectionLock) {
            return ((this.connection != null) && (this.connection
                    .isConnected()))
                    || ((this.connectionThread != null) && (this.connectionThread
                    .isConnected()));
        }
    }

    /**
     * Throws IllegalStateException when a link is already up. A null argument ends in a
     * NullPointerException on the reader path.
     */
    public final void connect(Connection c) throws IOException
    {
        synchronized (this.connectionLock)
        {
            if (isConnected()) {
                throw new IllegalStateException();
            }

            if ((c instanceof BindableConnection))
            {
                BindableConnection bc = (BindableConnection)c;
                // Binding comes before connect so that packets arriving during connect already
                // reach this controller.
                bc.bind(this);
                // If connect() throws, the field stays null and isConnected() stays false,
                // although the connection has already been bound.
                bc.connect();
                this.connection = bc;
            }
            else
            {
                if (c == null) {
                    throw new NullPointerException();
                }

                this.connectionThread = new PacketReader(this, c);

                this.connectionThread.start();
                try
                {
                    // An interrupt while waiting is printed, and the checks below still run.
                    this.connectionThread.awaitClosed();
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // A SecurityException or IOException recorded by the reader is rethrown as it is.
                // Any other recorded error is passed over, and success then depends on isReady()
                // alone.
                Throwable x = this.connectionThread.getError();
                if (x != null) {
                    if ((x instanceof SecurityException))
                    {
                        throw ((SecurityException)x);
                    }

                    if ((x instanceof IOException))
                    {
                        throw ((IOException)x);
                    }

                }

                if (!this.connectionThread.isReady())
                {
                    throw new IOException();
                }

                Arrays.fill(this.reportFlags, false);
            }
        }
    }

    public final void disconnect() throws IOException
    {
        synchronized (this.connectionLock)
        {
            if (isConnected())
            {
                // Set before closing so the StateEvent that follows reports a disconnect made
                // through this method.
                this.fresh = false;

                if (this.connection != null) {
                    this.connection.disconnect();
                    this.connection = null;
                } else {
                    try {
                        this.connectionThread.stop();
                        try {
                            this.connectionThread.joinThread(this.connectionLock);
                        } catch (InterruptedException ex) {
                        }
                    } finally {
                        // Cleared in finally even when stop() throws, so a stale reader cannot
                        // block a later connect(); an interrupt while joining is ignored.
                        this.connectionThread = null;
                    }
                }
            }
        }
    }

    /**
     * Reads up to 16 bytes of the classpath resource "/zcv", keeps the text before the first
     * newline (char 10) and trims it. For "1.2.3" without a newline, trim() removes the eleven
     * zero bytes that follow. A missing resource or a read error yields "0.0.0". The result is
     * cached in version.
     */
    public static String getVersion() {
        if (version == null) {
            String v = "0.0.0";
            try {
                InputStream is = Controller.class.getResourceAsStream("/zcv");
                if (is != null) {
                    byte[] buf = new byte[16];

                    int n = 0;
                    while (n < buf.length) {
                        int k = is.read(buf, n, buf.length - n);
                        if (k < 0)
                            break;
                        n += k;
                    }
                    is.close();
                    v = new String(buf);

                    int p = v.indexOf(10);
                    if (p >= 0) {
                        v = v.substring(0, p);
                    }
                    v = v.trim();
                }
            }
            catch (IOException ignored) {
            }
            version = v;
        }
        return version;
    }
}
