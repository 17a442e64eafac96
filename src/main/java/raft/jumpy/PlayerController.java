/*
 * Steps one player's movement per update call: held direction flags become clamped planar
 * velocities along facing-based axes, and vertical motion follows one of two ScalarPaths,
 * groundPath (a fall or jump arc started by a jump request, a queued bounce or launch) or airPath
 * (an endless path started when a ground path ends or no ground lies below). After moving, update
 * asks the level's board for items, the current tile and support, snaps onto the support when no
 * path runs, and queues a bounce after a fast fall. The jumping countdown and the entering and
 * exiting transitions replace normal movement while they run.
 */
package raft.jumpy;

import com.peldanex.core.Vector3;

public class PlayerController {

    /**
     * The initial targetHeight; while targetHeight still equals it, a jump request starts a fall
     * arc instead of a jump arc.
     */
    private static final float DEFAULT_TILE_HEIGHT = 10.0F;
    /**
     * Bound applied to each planar velocity component at the end of applyFriction.
     */
    public static final float MAX_VELOCITY_XZ = 1.8F;
    public boolean movingRight = false;
    public boolean movingLeft = false;
    public boolean movingForward = false;
    public boolean movingBack = false;
    public boolean jumpRequested = false;
    public boolean paused = false;
    private boolean airborne = false;
    private boolean jumping = false;
    private float jumpTime = 0.0F;
    private float velocityX;
    private float velocityZ;
    private Direction facing = Direction.NORTH;
    /**
     * up and right are unit axes on the XZ plane set by setFacing; velocityX moves along up and
     * velocityZ along right.
     */
    private Vector3 up = new Vector3(0.0F, 0.0F, 1.0F);
    private Vector3 right = new Vector3(1.0F, 0.0F, 0.0F);
    private Vector3 delta = new Vector3();
    private Element support;
    private Vector3 position = new Vector3();
    private ScalarPath groundPath;
    private ScalarPath airPath;
    /**
     * Sum of the clamped vertical steps taken on airPath; more than 1.5 at landing marks a hard
     * landing.
     */
    private float airDistance = 0.0F;
    private float fallSpeed = 0.0F;
    private float landingSpeed = 0.0F;
    private float jumpSpeed = 0.0F;
    private boolean jumpQueued = false;
    private boolean launched = false;
    private boolean landedHard = false;
    private boolean stepping = false;
    private float targetHeight = DEFAULT_TILE_HEIGHT;
    /**
     * Progress added per update, so each transition phase lasts 50 updates.
     */
    private static final float ENTERTILESPEED = 0.02F;
    private final Vector3 respawnPoint = new Vector3();
    private boolean entering = false;
    private boolean exiting = false;
    private float transitionProgress;
    final Level world;

    public PlayerController(final Level world) {
        this.world = world;
    }

    public final Vector3 writePosition(final Vector3 out) {
        out.set(position);
        return out;
    }

    public final float getVelocityX() {
        return velocityX;
    }

    public final float getVelocityZ() {
        return velocityZ;
    }

    public final Direction getFacing() {
        return facing;
    }

    public final boolean isAirborne() {
        return airborne;
    }

    public final boolean isJumping() {
        return jumping;
    }

    public final float getJumpTime() {
        return jumpTime;
    }

    public final boolean isTransitioning() {
        return entering || exiting;
    }

    public final boolean isEntering() {
        return entering;
    }

    public final boolean isExiting() {
        return exiting;
    }

    public final float getTransitionProgress() {
        return transitionProgress;
    }

    /**
     * Axes change only when the facing changes; any value other than the four handled throws
     * AssertionError.
     */
    public final void setFacing(final Direction newFacing) {
        if (facing != newFacing) {
            facing = newFacing;
            switch (newFacing) {
            case NORTH:
                up.set(0, 0, 1);
                right.set(1, 0, 0);
                break;
            case SOUTH:
                up.set(0, 0, -1);
                right.set(-1, 0, 0);
                break;
            case WEST:
                up.set(-1, 0, 0);
                right.set(0, 0, 1);
                break;
            case EAST:
                up.set(1, 0, 0);
                right.set(0, 0, -1);
                break;
            default:
                throw new AssertionError(newFacing);
            }
        }
    }

    public final void clearInput() {
        movingRight = false;
        movingLeft = false;
        movingForward = false;
        movingBack = false;
    }

    public final boolean isLandedHard() {
        return landedHard;
    }

    public final boolean isJumpQueued() {
        return jumpQueued;
    }

    public final boolean isStepping() {
        return stepping;
    }

    /**
     * The fall arc covers -5.5 in Settings.boundHigh seconds and ends at rest; for 1 second it
     * starts at velocity -11 with acceleration 11.
     */
    final void launch() {
        groundPath = PathFactory.createFallArc(-5.5F, Settings.boundHigh);
        launched = true;
    }

    /**
     * Each call advances one 0.016 second step of movement and path time; the states are checked
     * in order jumping, entering, exiting, then normal movement, and nothing runs while paused.
     */
    final void update(final Level level) {
        if (!paused) {
            if (jumping) {
                // Paths and input are cleared on each jumping update, so the player only slides to
                // a stop; jumpTime grows by 1/62, so a life is lost after 62 updates.
                reset();
                applyFriction();
                jumpTime += 0.016129032F;
                if (jumpTime >= 1.0F) {
                    jumping = false;
                    level.loseLife();
                }
            } else if (entering) {
                transitionProgress += ENTERTILESPEED;
                if (transitionProgress >= 1.0F) {
                    entering = false;
                    exiting = true;
                    transitionProgress = 0.0F;

                    // The respawn point is applied between the entering and exiting phases.
                    position.set(respawnPoint);
                }
            } else if (exiting) {
                transitionProgress += ENTERTILESPEED;
                if (transitionProgress >= 1.0F) {
                    exiting = false;
                }
            } else {
                stepping = false;

                // New vertical motion starts only when neither path runs. For a jump arc the
                // duration is where velocity reaches zero: starting velocity -5 with targetHeight
                // 25 lasts 0.2 seconds and moves y by -0.5 in total.
                if (groundPath == null && airPath == null) {
                    if (jumpRequested) {
                        if (!jumpQueued || landingSpeed < 1.5F) {
                            if (targetHeight == DEFAULT_TILE_HEIGHT) {
                                groundPath = PathFactory.createFallArc(
                                        -1.5F, Settings.boundLow);
                            } else {
                                groundPath = PathFactory.createJumpArc(
                                        -Settings.boundLowFar, targetHeight);
                            }
                            stepping = true;
                        }
                    } else if (jumpQueued) {
                        // A queued bounce starts from the stored negative jumpSpeed; jumpSpeed -8
                        // with targetHeight 10 lasts 0.8 seconds and moves y by -3.2.
                        final float initialVelocity = jumpSpeed;
                        assert initialVelocity < 0.0F;
                        groundPath = PathFactory.createJumpArc(
                                initialVelocity, targetHeight);
                    }
                }
                // Both flags last one update: they are set at the end of an update and cleared
                // here, so getters called between updates report the landing just finished.
                jumpQueued = false;
                landedHard = false;
                applyFriction();
                float deltaX = 0.0F;
                float deltaZ = 0.0F;

                // Planar step: facing EAST with velocityX 1.8 moves x by 1.8 × 0.016 = 0.0288.
                delta.set(up);
                delta.scale(velocityX * 0.016F);
                deltaX += delta.x;
                deltaZ += delta.z;

                delta.set(right);
                delta.scale(velocityZ * 0.016F);
                deltaX += delta.x;
                deltaZ += delta.z;

                // The planar step is applied here so the surface queries below use the moved
                // position; the same step is added again together with the vertical step.
                position.x += deltaX;
                position.z += deltaZ;
                float deltaY;
                if (groundPath != null) {
                    launched = false;
                    // sample advances the path by 0.016 seconds and returns only this step's
                    // change in position.
                    final float ty = groundPath.sample().value;
                    final Element tile = world.board.getHighestSurfaceAt(
                            position.x, position.y, position.z);
                    float ay;
                    if (tile == null) {
                        ay = ty;
                    } else {
                        // ay is the room to the highest surface's lower bound plus 0.3; the step
                        // becomes the larger of ty and ay, and when ay wins the tile's event
                        // fires. Example: ty -0.2 and room -0.05 give a step of -0.05 and end the
                        // ground path.
                        ay = tile.getLowerBound() - position.y + 0.3F;
                        if (ay < ty) {
                            ay = ty;
                        } else {
                            world.handleEvent(tile, false);
                        }
                    }
                    if (ty != ay) {
                        assert ay > ty : "actual: " + ay + ", ty: " + ty;
                        groundPath = null;
                    }
                    if (groundPath != null && !groundPath.isRunning()) {
                        groundPath = null;
                    }
                    // A ground path that finished or was cut hands over to a fresh endless airPath
                    // with acceleration targetHeight, starting at rest.
                    if (groundPath == null) {
                        airPath = PathFactory.createStraight(targetHeight);
                        airDistance = 0.0F;
                    }
                    deltaY = ay;
                } else if (airPath != null) {
                    // The lowest surface may limit the step; airDistance adds the limited value,
                    // and when the limit applies airPath ends but the full step ty is still
                    // applied, leaving the landing snap below to set y.
                    final float ty = airPath.sample().value + 0.0F;
                    final float ay = clampToGround(position, ty);
                    airDistance += ay;
                    // Kept for the bounce check when the player lands.
                    fallSpeed = airPath.getVelocity();
                    if (ty != ay) {
                        assert ay < ty : "actual: " + ay + ", ty: "
                                + ty;
                        airPath = null;
                    }
                    deltaY = ty;
                } else {
                    // With no path, a 0.03 probe looks for ground; when clampToGround returns the
                    // probe unchanged no surface is within reach and falling starts, but y does
                    // not move this update.
                    final float ty = 0.030000001F;
                    deltaY = clampToGround(position, ty);
                    if (deltaY == ty) {
                        airPath = PathFactory.createStraight(targetHeight);
                        airDistance = 0.0F;
                    }
                    deltaY = 0.0F;
                }

                position.x += deltaX;
                position.y += deltaY;
                position.z += deltaZ;

                // airborne is cleared only by reset.
                if (position.y > level.topHeight) {
                    airborne = true;
                    if (position.y > level.fallHeight) {
                        /* we are falling too low, take it as falling off the board */
                        level.loseLife();
                    }
                }
                final Item item = level.board.getItemAt(position.x,
                        position.y, position.z);
                if (item != null) {
                    level.collectItem(item);
                }
                level.setCurrentTile(level.board.getBottomTileAt(
                        position.x, position.y, position.z));
                // support holds the result of the most recent clampToGround call; with no path
                // left, y is set to 0.3 less than its upper bound.
                if (support != null && groundPath == null && airPath == null) {
                    final float y = support.getUpperBound() - 0.3F;
                    if (y != position.y) {
                        position.y = y;
                    }
                    if (airDistance > 1.5F) {
                        landedHard = true;
                    }
                    // Example: fallSpeed 10 stores jumpSpeed -8 and queues a bounce for the next
                    // update.
                    if (fallSpeed > 8.0F && !jumping) {
                        /* a tile of type 16 does not bounce the player back up */
                        if (!(support.kind == 1 && ((Tile) support).type == 16)) {
                            jumpSpeed = -fallSpeed * 0.8F;
                            jumpQueued = true;
                        }
                    }
                    airDistance = 0.0F;
                    fallSpeed = 0.0F;
                }
            }
        }
    }

    /**
     * Starts the two-phase transition; the respawn point is the tile position with y offset by
     * -0.33.
     */
    final void enterTile(final Tile tile) {
        respawnPoint.set(tile.x, tile.y + -0.330F, tile.z);
        transitionProgress = 0.0F;
        entering = true;
        exiting = false;
    }

    final void startJump() {
        jumping = true;
        jumpTime = 0.0F;
    }

    /**
     * Moves at once and clears paths and input, without a transition.
     */
    final void respawnAt(final Tile tile) {
        position.set(tile.x, tile.y - 0.33F, tile.z);
        reset();
    }

    /**
     * airPath keeps its state and takes the new acceleration; groundPath is rebuilt as a jump arc
     * from its current velocity, so its timing starts over.
     */
    final void setTargetHeight(final float height) {
        if (targetHeight != height) {
            targetHeight = height;
            if (airPath != null) {
                airPath.setAcceleration(height);
            }
            if (groundPath != null) {
                groundPath = PathFactory.createJumpArc(
                        groundPath.getVelocity(), targetHeight);
            }
        }
    }

    /**
     * Velocities, position, facing, transition and jumping state are left unchanged.
     */
    final void reset() {
        groundPath = null;
        airPath = null;
        airDistance = 0.0F;
        fallSpeed = 0.0F;
        jumpRequested = false;
        movingLeft = false;
        movingRight = false;
        movingForward = false;
        movingBack = false;
        jumpQueued = false;
        airborne = false;
    }

    public final boolean isSupported() {
        return jumpRequested || groundPath != null;
    }

    public final boolean isLaunched() {
        return launched;
    }

    /**
     * Returns deltaY unless the distance to the lowest surface (upper bound minus y minus 0.3) is
     * no greater than it, in which case the surface's event fires and the distance is returned.
     * Example: y 4.6 and upper bound 5 give distance 0.1, so a 0.03 probe stays 0.03 and a 0.2
     * step becomes 0.1.
     */
    private float clampToGround(final Vector3 position, final float deltaY) {
        float ay = deltaY;
        support = world.board.getLowestSurfaceAt(position.x,
                position.y, position.z);
        if (support != null) {
            final float y = support.getUpperBound() - position.y - 0.3F;
            if (!(y > deltaY)) {
                world.handleEvent(support, true);
                ay = y;
            }
        }
        return ay;
    }

    /**
     * Held keys change the matching component by 0.288 per update, opposite keys held together
     * cancel, and with neither key of an axis held it decays by 0.288 toward zero without crossing
     * it. From rest, 6 updates give 1.728 and the seventh reaches the 1.8 clamp.
     */
    private void applyFriction() {
        final float f = 0.016F * 18.000F;
        if (movingRight) {
            velocityX += f;
        }
        if (movingLeft) {
            velocityX -= f;
        }
        if (movingForward) {
            velocityZ -= f;
        }
        if (movingBack) {
            velocityZ += f;
        }
        if (!movingRight && !movingLeft) {
            if (velocityX > 0.0F) {
                velocityX = Math.max(0.0F, velocityX - f);
            } else if (velocityX < 0.0F) {
                velocityX = Math.min(0.0F, velocityX + f);
            }
        }
        if (!movingForward && !movingBack) {
            if (velocityZ > 0.0F) {
                velocityZ = Math.max(0.0F, velocityZ - f);
            } else if (velocityZ < 0.0F) {
                velocityZ = Math.min(0.0F, velocityZ + f);
            }
        }
        if (velocityX < -MAX_VELOCITY_XZ) {
            velocityX = -MAX_VELOCITY_XZ;
        }
        if (velocityX > MAX_VELOCITY_XZ) {
            velocityX = MAX_VELOCITY_XZ;
        }
        if (velocityZ < -MAX_VELOCITY_XZ) {
            velocityZ = -MAX_VELOCITY_XZ;
        }
        if (velocityZ > MAX_VELOCITY_XZ) {
            velocityZ = MAX_VELOCITY_XZ;
        }
    }
}
