/*
 * Callbacks for generic controller events and for StateEvent state changes.
 */
package com.ixrilia.controller.event;

public abstract interface ControllerListener {
    public abstract void onEvent(ControllerEvent controllerevent);

    public abstract void onStateChanged(StateEvent stateevent);
}
