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
public final class JoystickButtonMapper implements JoystickListener {

    /**
     * Lock guarding the listener list; notifications hold it, so listeners are called one at a
     * time.
     */
    private final Object listenersLock = new Object();

    /** Registered listeners. */
    private Vector listeners = null;

    /** Current state of the horizontal axis, 0 when centered. */
    private int horizontalState = 0;
    /** Current state of the vertical axis, 0 when centered. */
    private int verticalState = 0;

    /** Dead zone */
    private final int deadZone;

    /**
     * Dead zone fixed at 60; an axis must go past ±60 to count as pressed.
     */
    public JoystickButtonMapper() {
        deadZone = 60;
    }

    /**
     * Adds a listener.
     * 
     * @param listener
     *            the listener object to add
     */
    public final void addButtonListener(final ButtonListener listener) {
        // Null listeners are refused so the notify loops never cast or call null.
        if (listener == null) {
            throw new NullPointerException();
        }

        synchronized (listenersLock) {
            // The list is created on the first add, so a mapper with no listeners never allocates
            // one.
            if (listeners == null) {
                // Most likely to only have one listener
                listeners = new Vector(1);
            }
            // Duplicates are not checked, so a listener added twice is notified twice per event.
            listeners.addElement(listener);
        }
    }

    /**
     * Notify listeners about pressed event.
     * 
     * @param ev
     *            fired event
     */
    private void notifyPressed(final ButtonEvent ev) {
        synchronized (listenersLock) {
            if (listeners != null) {
                // The list is created lazily; with no listener nothing is sent.
                for (int i = 0; i < listeners.size(); i++) {
                    ((ButtonListener) listeners.elementAt(i)).onButtonPressed(ev);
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
    private void notifyReleased(final ButtonEvent ev) {
        synchronized (listenersLock) {
            if (listeners != null) {
                // size() is read on every pass. The lock is reentrant, so a listener that adds
                // another from its callback on this thread gets the new one notified in the same
                // round.
                for (int i = 0; i < listeners.size(); i++) {
                    ((ButtonListener) listeners.elementAt(i)).onButtonReleased(ev);
                }
            }
        }
    }

    /**
     * The axis state fields are read and written outside listenersLock, so only the notifications
     * are serialized, not the state changes.
     */
    @Override
    public final void onJoystickMoved(final JoystickEvent event) {
        // 0 means centered; horizontal gives 3 (negative) or 4 (positive), vertical 1 or 2.
        int xs = 0;
        int ys = 0;

        int x = event.getX();
        // Strict comparison: exactly -60 or 60 stays inside the dead zone.
        if (x < -deadZone) {
            xs = 3;
        } else if (x > deadZone) {
            xs = 4;
        }

        // On a change the old direction is released before the new one is pressed, so a jump from
        // -100 to 100 sends release 3 then press 4.
        if (xs != horizontalState) {
            if (horizontalState != 0) {
                // The event carries the old direction held in the field before it is overwritten.
                notifyReleased(new ButtonEvent(event.getController(), horizontalState, (byte) 0));
            }
            // The field is updated before the press is sent, so the field and the press event
            // carry the same direction.
            horizontalState = xs;
            if (xs != 0) {
                notifyPressed(new ButtonEvent(event.getController(), horizontalState, (byte) 0));
            }
        }

        int y = event.getY();
        // This uses the same strict dead zone as the horizontal axis. A diagonal such as (100,
        // 100) presses 4 and then 2 as two separate events.
        if (y < -deadZone) {
            ys = 1;
        } else if (y > deadZone) {
            ys = 2;
        }

        // Vertical axis follows the same release-then-press order on its own, independent of the
        // horizontal one.
        if (ys != verticalState) {
            if (verticalState != 0) {
                notifyReleased(new ButtonEvent(event.getController(), verticalState, (byte) 0));
            }
            verticalState = ys;
            if (ys != 0) {
                notifyPressed(new ButtonEvent(event.getController(), verticalState, (byte) 0));
            }
        }
    }
}
