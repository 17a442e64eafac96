/*
 * Gesture listener that only logs each double tap to standard output and returns false, so the tap
 * is reported as not consumed.
 */
package raft.jumpy.android.market_lite;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final JoystickBallController joystick;

    DoubleTapListener(JoystickBallController j) {
        super();
        this.joystick = j;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        System.out.println("onDoubleTap: " + event);
        return false;
    }
}
