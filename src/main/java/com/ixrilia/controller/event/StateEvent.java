/*
 * Signals a controller state change with one pressed flag; it is the event type that
 * ControllerListener.onStateChanged receives.
 */
package com.ixrilia.controller.event;

import com.ixrilia.controller.Controller;

public final class StateEvent extends ControllerEvent {

    private final boolean pressed;

    public StateEvent(Controller controller, boolean pressed) {
        super(controller);
        this.pressed = pressed;
    }


    public final boolean isPressed() {
        return pressed;
    }
}
