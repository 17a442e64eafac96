package com.ixrilia.zc.d;

import com.ixrilia.controller.event.ButtonEvent;
import com.ixrilia.controller.event.ButtonListener;
import com.ixrilia.controller.event.JoystickEvent;
import com.ixrilia.controller.event.JoystickListener;

import java.util.Vector;

/**
 * Pseudo-mapping events of analog axis in buttons. The registered listeners
 * are notified about press and release events when an axis leaves or enters
 * the dead zone.
 */
public final class a implements JoystickListener {

    /**
     * Lock guarding the listener list; notifications hold it, so listeners are called one at a
     * time.
     */
    private final Object a = new Object();

    /** Registered listeners. */
    private Vector b = null;

    /** Current state of the horizontal axis, 0 when centered. */
    private int c = 0;
    /** Current state of the vertical axis, 0 when centered. */
    private int d = 0;

    /** Dead zone */
    private final int e;

    /**
     * Dead zone fixed at 60; an axis must go past ±60 to count as pressed.
     */
    private a(final byte unused) {
        e = 60;
    }

    public a() {
        this((byte) 0);
    }

    /**
     * Adds a listener.
     * 
     * @param listener
     *            the listener object to add
     */
    public final void a(final ButtonListener listener) {
        // Null listeners are refused so the notify loops never cast or call null.
        if (listener == null) {
            throw new NullPointerException();
        }

        synchronized (a) {
            if (b == null) {
                // Most likely to only have one listener
                b = new Vector(1);
            }
            b.addElement(listener);
        }
    }

    /**
     * Notify listeners about pressed event.
     * 
     * @param ev
     *            fired event
     */
    private void a(final ButtonEvent ev) {
        synchronized (a) {
            if (b != null) {
                // The list is created lazily; with no listener nothing is sent.
                for (int i = 0; i < b.size(); i++) {
                    ((ButtonListener) b.elementAt(i)).onButtonPressed(ev);
                }
            }
        }
    }

    /**
     * Notify listeners about released event.
     * 
     * @param ev
     *            fired event
     */
    private void b(final ButtonEvent ev) {
        synchronized (a) {
            if (b != null) {
                for (int i = 0; i < b.size(); i++) {
                    ((ButtonListener) b.elementAt(i)).onButtonReleased(ev);
                }
            }
        }
    }

    @Override
    public final void onJoystickMoved(final JoystickEvent event) {
        // 0 means centered; horizontal gives 3 (negative) or 4 (positive), vertical 1 or 2.
        int xs = 0;
        int ys = 0;

        int x = event.getX();
        // Strict comparison: exactly -60 or 60 stays inside the dead zone.
        if (x < -e) {
            xs = 3;
        } else if (x > e) {
            xs = 4;
        }

        // On a change the old direction is released before the new one is pressed, so a jump from
        // -100 to 100 sends release 3 then press 4.
        if (xs != c) {
            if (c != 0) {
                // The event carries the old direction held in the field before it is overwritten.
                b(new ButtonEvent(event.getController(), c, (byte) 0));
            }
            c = xs;
            if (xs != 0) {
                a(new ButtonEvent(event.getController(), c, (byte) 0));
            }
        }

        int y = event.getY();
        if (y < -e) {
            ys = 1;
        } else if (y > e) {
            ys = 2;
        }

        // Vertical axis follows the same release-then-press order on its own, independent of the
        // horizontal one.
        if (ys != d) {
            if (d != 0) {
                b(new ButtonEvent(event.getController(), d, (byte) 0));
            }
            d = ys;
            if (ys != 0) {
                a(new ButtonEvent(event.getController(), d, (byte) 0));
            }
        }
    }
}
