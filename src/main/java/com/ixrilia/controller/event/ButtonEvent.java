/*
 * Reports a button action, with the game action resolved either from the controller's info or
 * given directly by the caller.
 */
package com.ixrilia.controller.event;

import com.ixrilia.controller.Controller;

public final class ButtonEvent extends ControllerEvent {

    /** Game actions, named by the buttonCode attributes of IxriliaHIDDefaultSettings.xml. */
    public static final int BUTTON_A = 5;
    public static final int BUTTON_B = 6;
    public static final int BUTTON_C = 7;
    public static final int BUTTON_D = 8;

    private final int gameAction;
    private final int buttonId;

    /**
     * Maps the physical button to a game action through controller.getInfo(), so that info must
     * exist when this runs.
     */
    public ButtonEvent(Controller controller, int buttonId) {
        super(controller);
        this.buttonId = buttonId;
        gameAction = controller.getInfo().getGameAction(buttonId);
    }

    /**
     * The unused byte only separates this overload from the (Controller, int) one; buttonId is -1
     * because no physical button is known.
     */
    public ButtonEvent(Controller controller, int gameAction, byte dummy) {
        super(controller);
        this.buttonId = -1;
        this.gameAction = gameAction;
    }

    public final int getGameAction() {
        return gameAction;
    }

    public final String toString() {
        return super.toString() + " buttonId=" + buttonId + " gameAction=" + gameAction;
    }
}
