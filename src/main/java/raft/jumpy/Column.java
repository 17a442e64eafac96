/*
 * Holds the tiles and items stacked at one grid cell, in arrays that Board keeps sorted by
 * ascending y, and finds the nearest enabled tile below or above a height by scanning from the
 * matching end.
 */
package raft.jumpy;

import java.util.Arrays;

final class Column {

    /**
     * Both arrays are null until the first entry arrives; Board replaces the array on every add.
     */
    Tile[] tiles;
    Item[] items;

    /**
     * gridY holds the cell's z coordinate.
     */
    final int gridX;
    final int gridY;

    public Column(final short gridX, final short gridY) {
        this.gridX = gridX;
        this.gridY = gridY;
    }

    final Tile findLowestTile(final float y) {
        Tile chosen = null;
        if (tiles != null) {
            for (Tile tile : tiles) {
                if (tile.enabled && tile.isBelow(y)) {
                    chosen = tile;
                    break;
                }
            }
        }

        return chosen;
    }

    final Tile findHighestTile(final float y) {
        Tile chosen = null;
        if (tiles != null) {
            for (int i = tiles.length - 1; i >= 0; --i) {
                Tile tile = tiles[i];
                if (tile.enabled && tile.isAbove(y)) {
                    chosen = tile;
                    break;
                }
            }
        }

        return chosen;
    }

    @Override
    public final String toString() {
        return "Column, tiles: " + Arrays.toString(tiles) + ", items: " + Arrays.toString(items);
    }
}
