/*
 * Moves a point around a horizontal circle. Each step evaluates an AngularPath trajectory for an
 * angle and places the point at that angle on a circle of the given radius, centred on the origin
 * and at the origin's height. The same position vector is written and returned on every call, so a
 * caller that keeps a result must copy it. Whether the tween is still running comes from the
 * trajectory.
 */
package raft.jumpy;

import com.peldanex.core.Vector3;

public final class OrbitPath implements Tween {

    private final Trajectory animation;

    // working variables
    private final Vector3 origin = new Vector3();
    private final Vector3 position = new Vector3();

    private final Vector3 startPosition = new Vector3();
    private final float radius;


    public OrbitPath(final Vector3 origin, float radiusHeight) {
        this.radius = radiusHeight;

        this.origin.set(origin);

        animation = AngularPath.create();

        // -90 degrees
        startPosition.set(computePosition(-1.5707964f));
    }

    @Override
    public final Vector3 step(final float ratio) {

        // The trajectory's value must be a FloatBox, or the cast throws ClassCastException; its
        // value is the angle in radians.
        FloatBox floatBox = (FloatBox)animation.evaluate(ratio);

        float angle = floatBox.value;

        startPosition.set(computePosition(angle));

        return position;
    }

    @Override
    public final Object evaluate(final float delta) {
        return step(delta);
    }

    @Override
    public final boolean isRunning() {
        return animation.isRunning();
    }

    /**
     * Angle 0 gives origin plus (radius,0,0) and pi/2 gives origin plus (0,0,radius). The
     * constructor's -pi/2 gives origin plus (0,0,-radius), e.g. about (0,5,-10) for radius 10
     * around (0,5,0).
     */
    private Vector3 computePosition(final float angle) {
        position.x = (float) Math.cos(angle) * radius;
        position.z = (float) Math.sin(angle) * radius;
        // y is zeroed before the origin is added, so every point lies at the origin's height.
        position.y = 0f;

        position.add(origin);
        return position;
    }
}
