/*
 * Describes one entry of the level list: its number and title from the list file, plus mutable
 * lock, upgrade, star and position state.
 */
package raft.jumpy;

public final class LevelInfo {

    public boolean locked;
    public boolean needsUpgrade;
    public int stars;
    /**
     * Position in the sorted level array; reassigned on every loadLevelList call.
     */
    public int index;

    public final int levelNumber;
    public final String title;

    public LevelInfo(final int levelNumber, final String title) {
        this.levelNumber = levelNumber;
        this.title = title;
    }

    @Override
    public final String toString() {
        return "LevelInfo:" + levelNumber+", index: "+index;
    }
}
