/*
 * Stores a level as a width-by-height grid of lazily created columns, each holding tiles and items
 * stacked by elevation y, together with the level's name, expected time, hint strings, start
 * direction and optional intro values. addTile and addItem append into a column's array, reject a
 * second entry at the same elevation and re-sort by y, so every column array stays in ascending
 * elevation order. The surface and top/bottom queries rely on that order. Float positions map to a
 * cell by rounding, and positions outside the grid yield null rather than throwing. The add
 * methods also maintain counters and type masks describing what the level contains.
 */
package raft.jumpy;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class Board {

    public final int width;
    public final int height;

    /**
     * cells[x][z] holds the column at grid cell (x,z). there is no y coord in grid
     */
    private final Column[][] cells;

    /**
     * Optional intro values; they stay null when level.properties omits them or leaves them blank.
     */
    public Float introRotationHeight;
    public Float introRotationRadius;

    /**
     * Set by the first addItem and never cleared; read through hasItemsAdded.
     */
    private boolean itemsAdded = false;
    /**
     * Counts added tiles whose isDynamic() returned true at the moment they were added.
     */
    private int flaggedTileCount = 0;
    /**
     * Bitwise OR of every added tile's type. Because the parser uses power-of-two types, each set
     * bit marks a type that is present. itemTypeMask does the same for items.
     */
    private int tileTypeMask = 0;
    private int itemTypeMask = 0;

    public final String name;
    public final int expectedTime;
    public final String androidHint;
    public final String ouyaHint;
    public final String desktopHint;

    /**
     * Defaults to NORTH; the parser overwrites it from the direction property.
     */
    public Direction direction = Direction.NORTH;

    public Board(int x, int z, String levelName, int expectedTime, String androidHint, String ouyaHint, String desktopHint) {
        this.width = x;
        this.height = z;
        // Every cell starts null; a Column is created only when a tile or item lands there.
        cells = new Column[x][z];
        this.name = levelName;
        this.expectedTime = expectedTime;
        this.androidHint = androidHint;
        this.ouyaHint = ouyaHint;
        this.desktopHint = desktopHint;
    }

    /**
     * Indexes the grid directly, so x or z outside the grid throws ArrayIndexOutOfBoundsException.
     * An empty cell returns null; otherwise the column's own array is returned in ascending y
     * order.
     */
    public final Tile[] getTiles(final int x, final int z) {
        Column column = cells[x][z];
        return column == null? null : column.tiles;
    }

    public final void addTile(final Tile tile) {
        // tile.x and tile.z must lie inside the grid; unlike getColumn, nothing here checks the
        // bounds.
        Column column = cells[tile.x][tile.z];
        if (column == null) {
            column = new Column(tile.x, tile.z);
            cells[tile.x][tile.z] = column;
        }

        // check for conflicting elevation
        if (column.tiles != null) {
            for (Tile t : column.tiles) {
                if (t.y == tile.y) {
                    throw new IllegalArgumentException("there is already a tile at elevation: "+tile.y+" ("+tile.x+","+tile.z+")");
                }
            }
        }

        // The array grows by exactly one per add, so its length always equals the number of tiles
        // in the column.
        if (column.tiles == null) {
            column.tiles = new Tile[1];
        } else {
            Tile[] newTiles = new Tile[column.tiles.length + 1];
            System.arraycopy(column.tiles, 0, newTiles, 0, column.tiles.length);
            column.tiles = newTiles;
        }
        // The new tile goes in the last slot and the sort below moves it into place. For example,
        // adding y=1 to [0,2] gives [0,2,1], then [0,1,2].
        column.tiles[column.tiles.length - 1] = tile;

        Arrays.sort(column.tiles, new TileElevationComparator(column));
        // isDynamic is read only here, so the count reflects tiles as they were when added.
        if (tile.isDynamic()) {
            ++flaggedTileCount;
        }
        tileTypeMask |= tile.type;
    }

    /**
     * searches the column at (x, z) from the highest tile down.
     */
    public final Tile getTopTileAt(final float x, final float y, final float z) {
        // Returns null for a position outside the grid or an empty cell, and only enabled tiles
        // are considered.
        Column column = getColumn(x, z);
        return column == null? null : column.findHighestTile(y);
    }

    /**
     * searches the column at (x, z) from the lowest tile up.
     */
    public final Tile getBottomTileAt(final float x, final float y, final float z) {
        // Same cell lookup as getTopTileAt, with the same null results for out-of-grid or empty
        // cells.
        Column column = getColumn(x, z);
        return column == null? null : column.findLowestTile(y);
    }


    /**
     * @param x exact x location in grid.
     * @param y lowest under this point
     * @param z exact z location in grid.
     */
    public final Element getLowestSurfaceAt(float x, float y, float z) {

        Element chosen = null;
        Item lowestYItem = null;
        Column column = getColumn(x, z);

        if (column != null) {

            // Offset of the query point from the cell centre. For example, x=3.3 in column 3 gives
            // dx≈0.3; an item then blocks only if getDampingX() is at least about 0.6, since twice
            // the offset must fit.
            float dx = Math.abs(x - column.gridX);
            float dz = Math.abs(z - column.gridY);

            Tile lowestTile = column.findLowestTile(y);

            // Items are ascending in y, so the first match is the lowest visible, blocking item
            // for which isBelow(y) holds.
            if (column.items != null) {
                for (Item item : column.items) {
                    if (item.visible && item.blocking && 2 * dx <= item.getDampingX() && 2 * dz <= item.getDampingY()) {
                        if (item.isBelow(y)) {
                            lowestYItem = item;
                            chosen = item;
                            break;
                        }
                    }
                }
            }

            // When both a tile and an item qualify, the one with the smaller upper bound wins; a
            // tie keeps the item.
            if (lowestTile != null) {
                if (chosen == null) {
                    chosen = lowestTile;
                } else {
                    if (lowestTile.getUpperBound() < lowestYItem.getUpperBound()) {
                        chosen = lowestTile;
                    }
                }
            }
        }

        return chosen;
    }

    /**
     * @param x exact x location in grid.
     * @param y highest above this point
     * @param z exact z location in grid.
     */
    public final Element getHighestSurfaceAt(final float x, final float y, final float z) {

        Element chosen = null;
        Item highestYItem = null;
        Column column = getColumn(x, z);
        if (column != null) {

            final float dx = Math.abs(x - column.gridX);
            final float dz = Math.abs(z - column.gridY);

            Tile highestTile = column.findHighestTile(y);

            if (column.items != null) {
                // Scans from the highest elevation down, as findHighestTile does.
                for (int i = column.items.length - 1; i >= 0; --i) {
                    Item item = column.items[i];
                    if (item.visible && item.blocking && 2 * dx <= item.getDampingX() && 2 * dz <= item.getDampingY()) {
                        if (item.isAbove(y)) {
                            highestYItem = item;
                            chosen = item;
                            break;
                        }
                    }
                }
            }

            // Mirror of the lowest case: the higher lower bound wins, and a tie keeps the item.
            if (highestTile != null) {
                if (chosen == null) {
                    chosen = highestTile;
                } else {
                    if (highestTile.getLowerBound() > highestYItem.getLowerBound()) {
                        chosen = highestTile;
                    }
                }
            }
        }

        return chosen;
    }

    /**
     * Walks x then z and each column bottom to top, keeping tiles whose type equals the argument
     * exactly. A new list is built on every call.
     */
    public final List getTilesByType(final int type) {
        List result = new LinkedList();

        for (int x = 0; x < this.width; ++x) {
            for (int z = 0; z < this.height; ++z) {
                Column column = cells[x][z];
                if (column != null) {
                    if (column.tiles != null) {
                        for (Tile tile : column.tiles) {
                            if (tile.type == type) {
                                result.add(tile);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same traversal as getTilesByType without the filter; its cost grows with the whole grid, not
     * only the occupied cells.
     */
    public final List getAllTiles() {
        List result = new LinkedList();

        for (int x = 0; x < this.width; ++x) {
            for (int z = 0; z < this.height; ++z) {
                Column column = cells[x][z];
                if (column != null) {
                    if (column.tiles != null) {
                        for (Tile tile : column.tiles) {
                            result.add(tile);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same x-then-z, bottom-to-top traversal as getAllTiles, collecting items instead.
     */
    public final List getAllItems() {

        List result = new LinkedList();

        for (int x = 0; x < this.width; ++x) {
            for (int z = 0; z < this.height; ++z) {
                Column column = cells[x][z];
                if (column != null) {
                    if (column.items != null) {
                        for (Item item : column.items) {
                            result.add(item);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Like getTiles: direct indexing throws outside the grid, and an empty cell returns null.
     */
    public final Item[] getItems(final int x, final int z) {
        Column column = cells[x][z];
        return column == null? null : column.items;
    }

    /**
     * Mirror of addTile for items: same lazy column creation, duplicate-elevation rejection,
     * grow-by-one and re-sort by y.
     */
    public final void addItem(final Item item) {
        Column column = cells[item.x][item.z];
        if (column == null) {
            column = new Column(item.x, item.z);
            cells[item.x][item.z] = column;
        }

        // check for conflicting elevation
        if (column.items != null) {
            for (Item i : column.items) {
                if (i.y == item.y) {
                    throw new IllegalArgumentException("there is already an item at elevation: "+item.y+" ("+item.x+","+item.z+")");
                }
            }
        }

        if (column.items == null) {
            column.items = new Item[1];
        } else {
            Item[] newItems = new Item[column.items.length + 1];
            System.arraycopy(column.items, 0, newItems, 0, column.items.length);
            column.items = newItems;
        }
        column.items[column.items.length - 1] = item;
        Arrays.sort(column.items, new ItemElevationComparator(column));
        itemsAdded = true;
        itemTypeMask |= item.type;
    }

    /**
     * Returns the first visible item, in ascending y, whose upper bound lies within 0.4 of y. For
     * example, an upper bound of 2.0 matches y strictly between 1.6 and 2.4. Blocking is not
     * checked here.
     */
    public final Item getItemAt(final float x, final float y, final float z) {
        Column column = getColumn(x, z);
        if (column != null && column.items != null) {
            for (Item item : column.items) {
                if (item.visible) {
                    if (Math.abs(item.getUpperBound() - y) < 0.4f) {
                        return item;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Tiles are never removed from the board, so once this turns true it stays true.
     */
    public final boolean hasFlaggedTiles() {
        return flaggedTileCount > 0;
    }

    public final int getFlaggedTileCount() {
        return flaggedTileCount;
    }

    public final boolean hasItemsAdded() {
        return itemsAdded;
    }

    /**
     * Uses the same full-grid traversal as getAllItems, filtering on item type.
     */
    public final List getSpecialItems() {
        List result = new LinkedList();

        for (int x = 0; x < this.width; ++x) {
            for (int z = 0; z < this.height; ++z) {
                Column column = cells[x][z];
                if (column != null) {
                    if (column.items != null) {
                        for (Item item : column.items) {
                            // type 2: items placed with 'k' in level.txt
                            if (item.type == 2) {
                                result.add(item);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Math.round rounds half up, so x=2.5 maps to column 3 and x=-0.5 to column 0, while x=-0.6
     * rounds to -1 and yields null. Unlike getTiles, this never throws for out-of-grid input.
     */
    private Column getColumn(final float x, final float z) {
        int col = Math.round(x);
        int row = Math.round(z);

        if (col >= 0 && col < width && row >= 0 && row < height) {
            return cells[col][row];
        }

        return null;
    }
}
