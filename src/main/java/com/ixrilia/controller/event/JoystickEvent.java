/*
 * Joystick position event that keeps raw x and y together with their ranges. getX and getY convert
 * them on demand to -100..100 via ControllerEvent.scale, while toString shows the raw values.
 */
package com.ixrilia.controller.event;

import com.ixrilia.controller.Controller;

public final class JoystickEvent extends ControllerEvent {

    private final int x;
    private final int y;

    private final int minX;
    private final int maxX;

    private final int minY;
    private final int maxY;

    private final int joystickId;

    public JoystickEvent(Controller controller, int joystickId, int x, int y, int minX, int maxX, int minY, int maxY) {
        super(controller);
        this.joystickId = joystickId;
        this.x = x;
        this.y = y;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }


    public final int getX() {
        // Example: x 0 with minX -32 and maxX 31 gives 32/63*200 = 101.6, plus 0.5 floored is 102,
        // minus 100 is 2.
        return scale(this.x, this.minX, this.maxX);
    }


    public final int getY() {
        return scale(this.y, this.minY, this.maxY);
    }


    public final String toString() {
        return super.toString() + " joystickID=" + joystickId + " x=" + x + " y=" + y + " minx=" + minX + " miny=" + minY + " maxx=" + maxX + " maxy=" + maxY;
    }
}
