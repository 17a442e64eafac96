/*
 * Advances an angle from a fixed start at a fixed speed for four seconds and then holds it at its
 * end value. Each evaluate call adds its time step and returns the one shared FloatBox, so a
 * caller must read the value before the next call.
 */
package raft.jumpy;

public final class AngularPath implements Trajectory {

    private final float startValue = -1.5707964F;
    private final float speed = 1.5707964F;
    private final boolean infinite = false;
    private float value = startValue;
    private float elapsed = 0;
    private final float duration = 4.0F;
    private final float endValue = 4.712389F;
    private final FloatBox output = new FloatBox();

    private AngularPath() {
    }

    public static Trajectory create() {
        return new AngularPath();
    }

    @Override
    public final boolean isRunning() {
        return infinite || duration > elapsed;
    }

    @Override
    public final Object evaluate(final float deltaTime) {
        if (deltaTime < 0) {
            throw new IllegalArgumentException("time: " + deltaTime);
        }
        elapsed += deltaTime;
        // At the speed shown, four seconds add 6.2831856 to the start value -1.5707964, which
        // gives the same 4.712389 that is reported once the duration is reached.
        if (!infinite && !(elapsed < duration)) {
            elapsed = duration;
            output.value = endValue;
        } else {
            value += speed * deltaTime;
            output.value = value;
        }
        return output;
    }
}
