/*
 * Base event tying each controller event to its Controller and providing the scaling that
 * subclasses share.
 */
package com.ixrilia.controller.event;

import com.ixrilia.controller.Controller;

public class ControllerEvent {
    final Controller controller;


    public ControllerEvent(Controller controller) {
        this.controller = controller;
    }


    public final Controller getController() {
        return controller;
    }


    /**
     * Clamps value into [min, max] and maps it to -100..100, rounding to nearest. With min 0, max
     * 255 and value 128: 0.502*200 is 100.4, plus 0.5 floored gives 100, minus 100 gives 0.
     */
    static int scale(int value, int min, int max) {
        int i = 200;

        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }

        float normalized = (float) (value - min) / (max - min);

        i = (int) Math.floor(normalized * i + 0.5D) - 100;

        if (i < -100) {
            i = -100;
        } else if (i > 100) {
            i = 100;
        }

        return i;
    }


    public String toString() {
        return "controllerId=" + controller.getState();
    }
}
