/*
 * Represents a board element whose behaviour is chosen by a type code: the constructor accepts
 * nine codes and fixes solid from them, isDynamic separates the codes with changing state, and
 * updateState advances per-tick state for codes 16, 128 and 256. The upper bound is the surface
 * height plus an offset that only type 16 changes, and the lower bound is a trigger height 0.1
 * above the surface. Type 128 flips open on a fixed period and, when it is the level's current
 * tile, sends the display a new target height.
 */
package raft.jumpy;

public final class Tile extends Element {

    public boolean open = true;

    public boolean enabled = true;
    final boolean solid;
    public final int type;

    /**
     * Support surface height.
     */
    final float surfaceHeight;

    /**
     * Surface height plus a small margin.
     */
    final float triggerHeight;

    private transient float offset;

    private transient int timer;
    private transient int onTime;
    private transient int offTime;

    transient int index;
    transient Level game;

    public Tile(final int type, final short i, final short j, final short k) {
        super(1, i, j, k);
        this.type = type;
        surfaceHeight = k;
        // Example: k = 3 gives surfaceHeight 3 and triggerHeight 3.1.
        triggerHeight = k + 0.1F;
        switch (type) {
        case 1:
        case 2:
        case 4:
        case 8:
        case 32:
        case 64:
            solid = false;
            break;
        case 16:
        case 128:
        case 256:
            solid = true;
            break;
        default:
            // Any other code fails construction, so each built tile carries one of these nine
            // codes.
            throw new AssertionError(type);
        }
    }

    public final int getIndex() {
        return index;
    }

    @Override
    public final float getUpperBound() {
        return surfaceHeight + offset;
    }

    @Override
    public final float getLowerBound() {
        return triggerHeight;
    }

    public final boolean isAbove(final float y) {
        return y > triggerHeight;
    }

    public final boolean isBelow(final float y) {
        return y < surfaceHeight;
    }

    public final boolean isDynamic() {
        boolean dynamic;
        switch (type) {
        case 1:
        case 2:
        case 8:
        case 32:
            dynamic = false;
            break;
        case 4:
        case 16:
        case 64:
        case 128:
        case 256:
            dynamic = true;
            break;
        default:
            throw new AssertionError("tile type: " + type);
        }
        return dynamic;
    }

    public final void advanceTimer(final int delta) {
        timer += delta;
    }

    public final void setOnTime(final int ticks) {
        onTime = ticks;
    }

    public final void setOffTime(final int ticks) {
        offTime = ticks;
    }

    @Override
    public final String toString() {
        return "Tile " + type + " (" + (int) x + "," + (int) z + ") @ " + (int) y;
    }

    final void updateState() {
        switch (type) {
        case 16:
            if (enabled) {
                if (!open) {
                    // While enabled and closed, the upper bound moves by 0.0053333337 per update,
                    // so 150 updates add about 0.8.
                    offset += 0.0053333337F;
                }
            }
            break;
        case 128:
            timer++;
            // The timer wraps by subtraction, so tick 125 leaves it at 1 and each period is 124
            // ticks.
            if (timer > 62 * 2) {
                timer -= 62 * 2;
                open = !open;
                if (game.currentTile == this) {
                    game.display.setTargetHeight(open ? 25.0F : 10.0F);
                }
            }
            break;
        case 256:
            timer++;
            // Opens when the timer passes onTime and restarts the cycle, then closes once it
            // passes offTime; with onTime 100 and offTime 40 the tile is open for timer values 1
            // to 40 of each cycle. advanceTimer shifts this phase.
            if (timer > onTime) {
                timer -= onTime;
                open = true;
            } else if (open && timer > offTime) {
                open = false;
            }
            break;
        default:
            break;
        }
    }
}
