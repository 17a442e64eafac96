/*
 * Orders items by ascending elevation y so Board can keep each column's item array sorted bottom
 * to top.
 */
package raft.jumpy;

import java.util.Comparator;

final class ItemElevationComparator implements Comparator {

    final Column column;

    ItemElevationComparator(final Column column) {
        this.column = column;
    }

    @Override
    public final int compare(final Object a, final Object b) {
        Item t1 = (Item)a;
        Item t2 = (Item)b;
        return (int)(t1.y-t2.y);
    }
}
