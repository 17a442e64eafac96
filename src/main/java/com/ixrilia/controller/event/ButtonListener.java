/*
 * Callbacks for button presses and releases, each receiving a ButtonEvent.
 */
package com.ixrilia.controller.event;

public abstract interface ButtonListener {
    public abstract void onButtonPressed(ButtonEvent buttonevent);

    public abstract void onButtonReleased(ButtonEvent buttonevent);
}
