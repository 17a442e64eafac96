package raft.jumpy;

public final class PathFactory {

    /**
     * Creates an endless path that starts at rest with the given acceleration.
     */
    public static final ScalarPath createStraight(final float acceleration) {
        // Offset a/2 is where the path is after one second starting at rest.
        return new ScalarPath(0.0F + (0.0F + acceleration) / 2.0F, 0.0F,
                acceleration, 1.0F, true);
    }

    /**
     * Creates a path that starts with the given velocity and ends when the
     * velocity reaches zero under the given acceleration.
     */
    public static final ScalarPath createJumpArc(final float initialVelocity,
            final float acceleration) {
        // Time until the velocity reaches zero: t = -v0/a, e.g. v0 -4 and a 10 give 0.4.
        final float t = Solver.solveLinear(acceleration, initialVelocity
                - 0.0F);
        // Distance over t, (2v0 + at)t/2; for v0 -4, a 10, t 0.4 this is -0.8.
        final float target = 0.0F + (2.0F * initialVelocity + acceleration
                * t)
                * t / 2.0F;
        return new ScalarPath(target, initialVelocity, acceleration,
                t, false);
    }

    /**
     * Creates a path that covers the given distance in the given time and
     * ends at rest.
     */
    public static final ScalarPath createFallArc(final float boundLow,
            final float boundHigh) {
        final float initialVelocity = 0.0F;
        // Acceleration so that a start at rest covers boundLow in boundHigh time: a =
        // 2·boundLow/boundHigh².
        final float a = Solver.solveLinear(-boundHigh * boundHigh
                / 2, 0.0F * boundHigh
                + initialVelocity - boundLow);
        // Velocity at the end, computed with -a.
        final float finalVelocity = initialVelocity - a
                * boundHigh;
        return new ScalarPath(boundLow, finalVelocity, a, boundHigh,
                false);
    }
}
