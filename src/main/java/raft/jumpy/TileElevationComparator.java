/*
 * Orders tiles by ascending elevation y so Board can keep each column's tile array sorted bottom
 * to top.
 */
package raft.jumpy;

import java.util.Comparator;

final class TileElevationComparator implements Comparator {

    final Column column;

    TileElevationComparator(final Column column) {
         this.column = column;
    }

    @Override
    public final int compare(final Object a, final Object b) {
        Tile t1 = (Tile)a;
        Tile t2 = (Tile)b;
        return (int)(t1.y-t2.y);
    }
}
