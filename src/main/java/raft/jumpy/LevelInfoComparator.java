/*
 * Orders LevelInfo entries by ascending levelNumber, which sorts the loaded level list by number.
 */
package raft.jumpy;

import java.util.Comparator;

final class LevelInfoComparator implements Comparator {

    @Override
    public final int compare(final Object o1, final Object o2) {
        LevelInfo info1 = (LevelInfo)o1;
        LevelInfo info2 = (LevelInfo)o2;
        return info1.levelNumber - info2.levelNumber;
    }
}
