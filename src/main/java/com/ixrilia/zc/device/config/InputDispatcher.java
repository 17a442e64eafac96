package com.ixrilia.zc.device.config;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.controller.ListenerRegistry;

import java.util.List;

/**
 * Passes input events to the InputListeners registered.
 */
public abstract class InputDispatcher {
    /** the one and only instance of this class */
    private static final InputDispatcher instance = new ListenerRegistry();

    /**
     * Getter for the singleton instance
     *
     * @return the singleton instance
     */
    public static InputDispatcher getInstance() {
        return instance;
    }

    /**
     * Dispatch a motion event.
     *
     * @param e the motion event to be dispatched
     *
     * @return true if the event was consumed by a listener, false otherwise
     */
    public final boolean dispatchMotionEvent(MotionEvent e) {
        boolean consumed = false;
        // The list is locked while iterating, so registration code must synchronize on this same
        // list object for the lock to exclude it.
        List list = getListeners();

        synchronized(list) {
	        // Every listener is called even after one consumes the event; the result is true if
	        // any of them returned true.
	        for(int i = 0, size = list.size(); i < size; i++) {
	            InputListener l = (InputListener) list.get(i);
	            if(l.onMotionEvent(e)) consumed = true;
	        }
        }

        return consumed;
    }

    /**
     * Dispatch a key event.
     *
     * @param e the key event to be dispatched
     *
     * @return true if the event was consumed by a listener, false otherwise
     */
    public final boolean dispatchKeyEvent(KeyEvent e) {
        int action = e.getFlags();
        // Events without FLAG_FROM_SYSTEM return false before any listener sees them.
        if((action & KeyEvent.FLAG_FROM_SYSTEM) == 0) {
            // only key events flagged as coming from the system are dispatched
            return false;
        }
        boolean consumed = false;
        int code = e.getKeyCode();
        List list;

        switch(e.getAction()) {
            case KeyEvent.ACTION_UP:
                list = getListeners();
                synchronized(list) {
                    for(int i = 0, size = list.size(); i < size; i++) {
                        InputListener l = (InputListener) list.get(i);
                        if(l.onKeyUp(code, e)) consumed = true;
                    }
                }
                break;

            case KeyEvent.ACTION_DOWN:
                list = getListeners();
                synchronized(list) {
                    for(int i = 0, size = list.size(); i < size; i++) {
                        InputListener l = (InputListener) list.get(i);
                        if(l.onKeyDown(code, e)) consumed = true;
                    }
                }
                break;

            // ACTION_MULTIPLE reaches no listener and reports the event as not consumed.
            case KeyEvent.ACTION_MULTIPLE:
                // unsupported
                break;
        }

        return consumed;
    }

    /**
     * Getter for the list of InputListener objects to dispatch the events to
     * @return the list of InputListener objects
     */
    protected abstract List getListeners();
}
