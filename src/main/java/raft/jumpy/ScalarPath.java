package raft.jumpy;

public final class ScalarPath implements Trajectory {

    /**
     * The initial relative position.
     */
    private final float startOffset;
    /**
     * The initial velocity in distance units per second.
     */
    private final float initialVelocity;

    /**
     * The time duration of the trajectory.
     */
    private final float duration;

    /**
     * The final position, reported once the duration has elapsed.
     */
    private final float startValue;

    /**
     * The current acceleration, the acceleration in distance units per second,
     * per second.
     */
    private float acceleration;

    /**
     * The current velocity.
     */
    private float velocity;

    /**
     * The current time elapsed in seconds.
     */
    private float elapsed = 0;

    private float position;

    private final boolean infinite;
    private final FloatBox output = new FloatBox();

    ScalarPath(final float finalPosition, final float targetVelocity,
            final float acceleration, final float t, final boolean infinite) {
        this(0.0F, finalPosition, targetVelocity, acceleration, t, infinite);
    }

    private ScalarPath(final float startOffset, final float finalPosition,
            final float v0, final float a, final float t,
            final boolean infinite) {
        // The given end position must match the motion equation within 0.01 absolute or 1%
        // relative.
        assert eq((2.0F * v0 + a * t) * t / 2.0F + 0.0F, finalPosition);
        this.startOffset = startOffset;
        startValue = finalPosition;
        initialVelocity = v0;
        acceleration = a;
        duration = t;
        this.infinite = infinite;
        velocity = v0;
        position = this.startOffset;
        elapsed = 0;
    }

    @Override
    public final boolean isRunning() {
        // Finite paths run until elapsed time reaches the duration.
        return infinite || duration > elapsed;
    }

    private FloatBox advance(final float deltaTime) {
        elapsed += deltaTime;
        // At exactly the duration one more integration step is still done.
        if (infinite || !(elapsed > duration)) {
            /* v1 = v0 + a*dt */
            final float v1 = velocity + acceleration * deltaTime;
            /* y1 = y0 + (v0+v1)/2*dt */
            position += (velocity + v1) / 2 * deltaTime;
            velocity = v1;
            output.value = position;
            return output;
        }
        // Past the end the time is pinned and the stored end value reported, not the integrated
        // position.
        elapsed = duration;
        if (infinite) {
            return null;
        }
        output.value = startValue;
        return output;
    }

    /**
     * Returns true if the values are nearly equal.
     * 
     * @param a
     *            the first number
     * @param b
     *            the second number
     * @return true if the values are nearly equal
     */
    private static boolean eq(final float a, final float b) {
        if (a == b) {
            return true;
        }
        final float diff = Math.abs(a - b);
        /* try absolute */
        if (diff < 0.01F) {
            return true;
        }
        // Relative check uses the larger signed value, so two negatives compare against the one
        // closer to zero.
        final float s = Math.max(a, b);
        /* final relative */
        return diff < Math.abs(s * 0.01F);
    }

    public float getVelocity() {
        return velocity;
    }

    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    public FloatBox sample() {
        final float position = this.position;
        // Returns the change in position over one 0.016 step, not the position; the box is shared
        // and overwritten by the next call.
        output.value = advance(0.016F).value - position;
        return output;
    }

    @Override
    public Object evaluate(final float deltaTime) {
        return advance(deltaTime);
    }

    @Override
    public String toString() {
        String s = "AScalarPath xO: " + startOffset + ", v0: "
                + initialVelocity + ", a: " + acceleration;
        if (infinite) {
            s += " infinite";
        } else {
            s += ", t: " + duration;
        }
        return s;
    }
}
