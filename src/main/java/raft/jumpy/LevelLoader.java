/*
 * Loads level resources from the /levels tree through ResourceLoader. The level list is parsed
 * once into a static, sorted array that stays cached until clearLevelList. getLevelIndex searches
 * that cached array, so loadLevelList must run first. loadLevel hands a level's folder to
 * LevelParser, while the other loaders read binary files from a folder named by the zero-padded
 * level number, either as serialized models or as short arrays.
 */
package raft.jumpy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.Set;

public final class LevelLoader {

    /**
     * Null until loadLevelList runs and again after clearLevelList; shared by all callers.
     */
    static LevelInfo[] levelInfos;

    /**
     * Linear search returning the array position of the given level number. It throws
     * NoSuchElementException with the number as message when absent, and NullPointerException if
     * the list was never loaded.
     */
    static int getLevelIndex(final int level) {
        LevelInfo[] levels = levelInfos;
        int index = 0;
        for (LevelInfo lvl : levels) {
            if (lvl.levelNumber == level) {
                return index;
            }
            ++index;
        }

        throw new NoSuchElementException(String.valueOf(level));
    }

    public synchronized static LevelInfo[] loadLevelList(final Locale locale) throws IOException {
        // Once cached, later calls return the same array whatever locale they pass, until
        // clearLevelList resets it.
        if (levelInfos == null) {
            InputStream is;
            // Tries the language-specific list first, e.g. levels_de.list for a German locale, and
            // falls back to levels.list when that resource is missing.
            try {
                String name = "/levels/levels_" + locale.getLanguage() + ".list";
                is = ResourceLoader.openResource(name);
            } catch (MissingResourceException e) {
                String name = "/levels/levels.list";
                is = ResourceLoader.openResource(name);
            }
            PropertyMap map = new PropertyMap(is);
            levelInfos = new LevelInfo[map.size()];

            int it = 0;
            Set<Map.Entry> entrySet = map.entrySet();
            for (Map.Entry entry : entrySet) {
                // Each key must be an integer level number, or NumberFormatException is thrown;
                // the value becomes the title.
                int line = Integer.parseInt(entry.getKey().toString());
                String title = entry.getValue().toString();
                levelInfos[it++] = new LevelInfo(line, title);
            }

            // Sorting by number makes the array order independent of the map's iteration order.
            Arrays.sort(levelInfos, new LevelInfoComparator());
        }

        // Runs on every call, so each entry's index always matches its position in the sorted
        // array.
        int index = 0;
        for (LevelInfo l : levelInfos) {
            l.index = index++;
        }

        return levelInfos;
    }

    public static synchronized void clearLevelList() {
        levelInfos = null;
    }

    /**
     *
     * @param level level number
     *
     * @return loaded level
     */
    public static Board loadLevel(final int level, final Locale locale) throws IOException {
        // For example, level 7 loads from /levels/007; the parser builds the Board inside its
        // constructor.
        String name = "/levels/" + formatLevelId(level);
        LevelParser parser = new LevelParser(name, level, locale);
        return parser.level;
    }

    public static com.peldanex.core.Object3D loadStaticTiles(int numRaw) {
        String name = "static.ser";
        // For example, level 7 reads /levels/007/static.ser.
        String path = "/levels/" + formatLevelId(numRaw) + "/" + name;
        InputStream is = ResourceLoader.openResource(path);
        return com.peldanex.core.Loader.loadSerializedObject(is);
    }

    public static com.peldanex.core.Object3D loadTileLayer(int numRaw, int layerRaw) {
        String modelName = formatLevelId(numRaw);
        // Both numbers are padded, so level 7, layer 2 gives /levels/007/tiles_002.ser.
        String tileModelName = "tiles_" + formatLevelId(layerRaw) + ".ser";
        String path = "/levels/" + modelName + "/" + tileModelName;
        InputStream is = ResourceLoader.openResource(path);
        return com.peldanex.core.Loader.loadSerializedObject(is);
    }

    public static com.peldanex.core.Object3D loadItemLayer(int numRaw, int layerRaw) {
        String modelName = formatLevelId(numRaw);
        // Same path scheme as loadTileLayer with an items_ prefix, e.g. /levels/007/items_002.ser.
        String tileModelName = "items_" + formatLevelId(layerRaw) + ".ser";
        String path = "/levels/" + modelName + "/" + tileModelName;
        InputStream is = ResourceLoader.openResource(path);
        return com.peldanex.core.Loader.loadSerializedObject(is);
    }

    public static ArrayPair loadItemIndices(int numRaw, int layerRaw) throws IOException {
        String modelName = formatLevelId(numRaw);
        String tileModelName = "item_indices_" + formatLevelId(layerRaw) + ".ser";
        String path = "/levels/" + modelName + "/" + tileModelName;

        return readIndexPair(path);
    }

    public static ArrayPair loadTileIndices(int numRaw, int layerRaw) throws IOException {
        String modelName = formatLevelId(numRaw);
        String indicesFileName = "tile_indices_" + formatLevelId(layerRaw) + ".ser";
        String path = "/levels/" + modelName + "/" + indicesFileName;

        return readIndexPair(path);
    }

    public static ArrayPair loadStaticTileIndices(int numRaw) throws IOException {
        String path = "/levels/" + formatLevelId(numRaw) + "/static_tile_indices.ser";
        return readIndexPair(path);
    }

    public static short[] loadTileBatchIndices(int numRaw) throws IOException {
        String name = "tile_batch_indices.ser";
        String path = "/levels/" + formatLevelId(numRaw) + "/" + name;
        return readShortArray(path);
    }

    public static short[] loadItemBatchIndices(int numRaw) throws IOException {
        String name = "item_batch_indices.ser";
        String path = "/levels/" + formatLevelId(numRaw) + "/" + name;
        return readShortArray(path);
    }

    /**
     * Reads a big-endian short count followed by that many shorts. A truncated file throws
     * EOFException, a negative count throws NegativeArraySizeException, and the stream is closed
     * either way.
     */
    private static short[] readShortArray(String path) throws IOException {
        InputStream is = ResourceLoader.openResource(path);
        try {
            DataInputStream dis = new DataInputStream(is);
            short count = dis.readShort();
            short[] data = new short[count];

            for (int it = 0; it < count; ++it) {
                data[it] = dis.readShort();
            }

            return data;
        } finally {
            is.close();
        }
    }

    /**
     * Layout is one count, then count first values, then count second values, all big-endian
     * shorts. For example, count 2 followed by 5,6,7,8 gives firsts [5,6] and seconds [7,8].
     */
    private static ArrayPair readIndexPair(String path) throws IOException {
        InputStream is = ResourceLoader.openResource(path);
        try {
            DataInputStream dis = new DataInputStream(is);

            short count = dis.readShort();
            short[] firsts = new short[count];

            for (int it = 0; it < count; ++it) {
                firsts[it] = dis.readShort();
            }

            short[] seconds = new short[count];

            for (int it = 0; it < count; ++it) {
                seconds[it] = dis.readShort();
            }

            return new ArrayPair(firsts, seconds);
        } finally {
            is.close();
        }
    }

    /**
     * Left-pads with zeros to at least three characters: 7 gives 007, 42 gives 042, and 1234 stays
     * 1234.
     */
    private static String formatLevelId(final int levelRaw) {
        String str = String.valueOf(levelRaw);
        while(str.length() < 3) {
            str = "0"+str;
        }
        return str;
    }
}
