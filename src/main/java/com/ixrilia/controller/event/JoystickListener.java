/*
 * Single callback receiving a JoystickEvent each time a joystick moves.
 */
package com.ixrilia.controller.event;

public abstract interface JoystickListener {
    public abstract void onJoystickMoved(JoystickEvent joystickevent);
}
