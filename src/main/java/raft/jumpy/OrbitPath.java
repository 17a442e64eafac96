package raft.jumpy;

import com.peldanex.core.av;

/**
 * Circles at a fixed radius around the origin, in the plane where the c component is zero, with
 * the angle supplied by AngularPath.
 */
public final class OrbitPath implements Tween {

    private final Trajectory animation;

    // working variables
    private final av origin = new av((byte)0);
    private final av position = new av((byte)0);

    private final av startPosition = new av((byte)0);
    private final float radius;


    public OrbitPath(final av origin, float radiusHeight) {
        this.radius = radiusHeight;

        this.origin.a(origin);

        animation = AngularPath.create();

        // -90 degrees
        startPosition.a(computePosition(-1.5707964f));
    }

    /**
     * Returns the shared position object, so the caller must copy it before the next step.
     */
    @Override
    public final av step(final float ratio) {

        FloatBox floatBox = (FloatBox)animation.evaluate(ratio);

        float angle = floatBox.value;

        startPosition.a(computePosition(angle));

        return position;
    }

    @Override
    public final boolean isFinished() {
        return animation.isFinished();
    }

    private av computePosition(final float angle) {
        position.b = (float) Math.cos(angle) * radius;
        position.d = (float) Math.sin(angle) * radius;
        // The origin is added after this, so the c component ends up equal to the origin's.
        position.c = 0f;

        position.f(origin);
        return position;
    }
}
