/*
 * Carries one axis reading: the axis id, its raw value, and the min and max bounds given with it;
 * nothing is scaled here.
 */
package com.ixrilia.controller.event;

import com.ixrilia.controller.Controller;

public final class AnalogEvent extends ControllerEvent {
    private final int axis;
    private final int value;
    private final int min;
    private final int max;

    public AnalogEvent(Controller controller, int axis, int value, int minX, int maxX) {
        super(controller);
        this.axis = axis;
        this.value = value;
        this.min = minX;
        this.max = maxX;
    }
}
