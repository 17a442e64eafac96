/*
 * Reads level.properties for size, expected time, hints, direction and intro values, then creates
 * the Board and fills it from level.txt. Timed tiles are configured only after that, because
 * getTilesByType can find only tiles already added. The level title comes from LevelLoader's
 * cached list, so the level number must appear there. Timed tiles read per-tile keys built from
 * elevation, x and z, and turn ratios and periods into integer ticks for the tile timers.
 */
package raft.jumpy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Builds a Board from level.properties and level.txt under the given path; all validation
 * failures throw.
 */
final class LevelParser {

    final Board level;
    /**
     * Number of spaces between side-by-side blocks in one level.txt row.
     */
    private static int separatorWidth = 2;

    LevelParser(final String path, final int levelRaw, final Locale locale) throws IOException {

        PropertyMap props = new PropertyMap(ResourceLoader.openResource(path + "/level.properties"));
        String widthStr = getRequiredProperty(props, "width");
        int width = Integer.parseInt(widthStr);
        String depthStr = getRequiredProperty(props, "height");
        int depth = Integer.parseInt(depthStr);
        String expTime = getRequiredProperty(props, "expectedTime");
        // Only expectedTime is trimmed before parsing; width and height are parsed as given.
        int expectedTime = Integer.parseInt(expTime.trim());

        LevelInfo[] levelInfos = LevelLoader.loadLevelList(locale);
        // Throws NoSuchElementException if the level number is not in the list.
        String levelName = levelInfos[LevelLoader.getLevelIndex(levelRaw)].title;
        // Each hint prefers a key suffixed with the locale language, e.g. androidHint_de, then the
        // plain key; blank values become null.
        String androidHint = trimToNull(getLocalizedProperty(props, "androidHint", locale));
        String ouyaHint = trimToNull(getLocalizedProperty(props, "ouyaHint", locale));
        String desktopHint = trimToNull(getLocalizedProperty(props, "desktopHint", locale));

        level = new Board(width, depth, levelName, expectedTime, androidHint, ouyaHint, desktopHint);
        String directionStr = props.getProperty("direction", "NORTH");
        // Direction.valueOf is case sensitive and throws IllegalArgumentException for a name that
        // is not a constant.
        level.direction = Direction.valueOf(directionStr);

        String introRotationHeightStr = props.getProperty("introRotationHeight", null);
        // Missing or blank values leave the Board field null; other text must parse as a float.
        level.introRotationHeight = parseOptionalFloat(introRotationHeightStr);
        String introRotationRadiusStr = props.getProperty("introRotationRadius", null);
        level.introRotationRadius = parseOptionalFloat(introRotationRadiusStr);

        {
            // Closing in finally releases the stream even when a row fails validation.
            BufferedReader levelReader = new BufferedReader(new InputStreamReader(ResourceLoader.openResource(path + "/level.txt")));
            try {
                readLevelRows(levelReader);
            } finally {
                levelReader.close();
            }
        }

        {
            // magnetic tiles
            List tiles = level.getTilesByType(128);
            for (Tile tile : (List<Tile>) tiles) {

                // Key format is magnetDelay_y_x_z, so a tile at elevation 1, x 3, z 4 needs
                // magnetDelay_1_3_4. A missing key throws NoSuchElementException.
                String keyName = "magnetDelay" + "_" + tile.y + "_" + tile.x + "_" + tile.z;
                String magnetDelayStr = getRequiredProperty(props, keyName);
                float magnetDelayRatio = Float.parseFloat(magnetDelayStr);

                if (magnetDelayRatio < 0 || magnetDelayRatio > 1) {
                    throw new IllegalArgumentException("magnetDelayRatio: " + magnetDelayRatio + ". should be [0-1]");
                }

                // A ratio of 0.5 advances the timer by (int)(0.5*124) = 62; 1 gives 124 and 0
                // gives 0.
                tile.advanceTimer((int) (magnetDelayRatio * 124));
            }
        }

        {
            // dual tiles
            List tiles = level.getTilesByType(256);
            for (Tile tile : (List<Tile>) tiles) {

                String delayKey = "dualDelay" + "_" + tile.y + "_" + tile.x + "_" + tile.z;
                String periodKey = "dualPeriod" + "_" + tile.y + "_" + tile.x + "_" + tile.z;
                String onPeriodKey = "dualOnPeriod" + "_" + tile.y + "_" + tile.x + "_" + tile.z;

                // All three keys use the same _y_x_z suffix as the magnet delay, and each is
                // required.
                float period = Float.parseFloat(getRequiredProperty(props, periodKey));
                float onPeriod = Float.parseFloat(getRequiredProperty(props, onPeriodKey));
                float delayRatio = Float.parseFloat(getRequiredProperty(props, delayKey));

                // Checked before the tick conversion, so equal values are rejected even when both
                // are positive.
                if (onPeriod >= period) {
                    throw new IllegalArgumentException("dualOnPeriod: " + onPeriod + " >= period: " + period);
                }

                if (delayRatio < 0 || delayRatio > 1) {
                    throw new IllegalArgumentException("dualDelayRatio: " + delayRatio + ". should be [0-1]");
                }

                // For example, period 2.0, onPeriod 0.5 and delay 0.25 give periodTick 124,
                // onPeriodTick 31 and delayTick (int)(0.25*124) = 31. The delay is scaled by the
                // whole period.
                int periodTick = (int) (62 * period);
                int onPeriodTick = (int) (62 * onPeriod);
                int delayTick = (int) (delayRatio * periodTick);

                // A positive onPeriod below 1/62, such as 0.01, truncates to 0 ticks and is
                // rejected here as well.
                if (onPeriod <= 0 || onPeriodTick <= 0) {
                    throw new IllegalArgumentException("onPeriod: " + onPeriod);
                }

                if (period <= 0 || periodTick <= 0) {
                    throw new IllegalArgumentException("period: " + period);
                }

                tile.advanceTimer(delayTick);
                tile.setOnTime(periodTick);
                tile.setOffTime(onPeriodTick);
            }
        }
    }

    /**
     * Walks level.txt line by line. An /e= header sets the elevation and block count and restarts
     * z at the top row. Each following row, read top down, places one tile or item per letter at
     * the current x, z and elevation.
     */
    private void readLevelRows(final BufferedReader levelReader) throws IOException {
        // Starting z at -1 forces a header before any grid row; a grid row seen first fails the z
        // check below.
        short elevation = -1;
        int z = -1;

        String line;
        int currentLine = 0;
        int columns = 1;

        while ((line = levelReader.readLine()) != null) {
            ++currentLine;

            if (line.startsWith("//") || line.trim().length() == 0) {
                continue;
            }

            // /e=3 sets elevation 3 with one block, and /e=3x2 sets elevation 3 with two blocks
            // per row, split at the first 'x'.
            if (line.startsWith("/e=")) {

                int colIndex = line.indexOf('x');
                if (colIndex == -1) {

                    elevation = Short.parseShort(line.substring(3).trim());
                    columns = 1;
                } else {
                    elevation = Short.parseShort(line.substring(3, colIndex).trim());
                    ++colIndex;
                    columns = Integer.parseInt(line.substring(colIndex).trim());
                    if (columns <= 0) {
                        throw new IllegalArgumentException("invalid columns value " + columns + " at line " + currentLine);
                    }
                }

                // The first row after a header is z = height-1, and z then decreases by one per
                // grid row.
                z = level.height - 1;
                continue;
            }

            // read from top to bottom
            if (z < 0) {
                throw new IllegalArgumentException("z value went negative. missing elevation or there are more lines than depth=" + level.height + " at line " + currentLine);
            }

            // For example, width 5 with 3 blocks needs 5*3 + 2*2 = 19 characters.
            int lineLength = level.width * columns + (columns - 1) * separatorWidth;

            if (line.length() != lineLength) {
                throw new IllegalArgumentException(lineLength + " characters are required for a " + columns + " column entry. at line " + currentLine);
            }

            // verify the separators between columns are spaces
            for (int activator = 1; activator < columns; ++activator) {

                for (int sepIndex = 0; sepIndex < separatorWidth; ++sepIndex) {
                    // For width 5, the separator positions are 5 and 6 after the first block and
                    // 12 and 13 after the second.
                    int index = (level.width + separatorWidth) * activator - separatorWidth + sepIndex;
                    char ch = line.charAt(index);
                    if (ch != ' ') {
                        throw new IllegalArgumentException("character at line " + currentLine + " column " + index + " should be space as column seperator");
                    }
                }
            }

            // read in columns.
            for (int column = 0; column < columns; ++column) {
                // read from left to right
                for (int x = 0; x < level.width; ++x) {

                    // Block b starts at (width+2)*b, so for width 5 the second block's x=0 is
                    // character 7.
                    int index = (level.width + separatorWidth) * column + x;
                    char ch = line.charAt(index);

                    // A letter at a cell and elevation that already holds a tile (or, for item
                    // letters, an item) makes Board throw IllegalArgumentException.
                    switch (ch) {
                        case '.': // nothing
                            break;

                        // items
                        case 'k':
                            level.addItem(new Item(2, (short) x, (short) z, elevation));
                            break;

                        case 'b':
                            level.addItem(new Item(4, (short) x, (short) z, elevation));
                            break;

                        case 'd':
                            level.addItem(new Item(1, (short) x, (short) z, elevation));
                            break;

                        // tiles
                        case 'J':
                            level.addTile(new Tile(8, (short) x, (short) z, elevation));
                            break;

                        case 'G':
                            level.addTile(new Tile(16, (short) x, (short) z, elevation));
                            break;

                        case 'R':
                            level.addTile(new Tile(1, (short) x, (short) z, elevation));
                            break;
                        case 'S':
                            level.addTile(new Tile(2, (short) x, (short) z, elevation));
                            break;
                        case 'E':
                            level.addTile(new Tile(4, (short) x, (short) z, elevation));
                            break;
                        case 'M':
                            level.addTile(new Tile(128, (short) x, (short) z, elevation));
                            break;
                        case 'L':
                            level.addTile(new Tile(32, (short) x, (short) z, elevation));
                            break;
                        case 'D':
                            level.addTile(new Tile(256, (short) x, (short) z, elevation));
                            break;
                        case 'T':
                            level.addTile(new Tile(64, (short) x, (short) z, elevation));
                            break;

                        default:
                            throw new IllegalArgumentException("invalid character '" + ch + "' at line: " + currentLine + " column: " + index);
                    }
                }
            }

            // Decremented only for grid rows, never for headers, comments or blank lines.
            --z;
        }
    }

    /**
     * Treats a missing key as fatal; an empty value still passes.
     */
    private static String getRequiredProperty(final PropertyMap props, final String key) {
        String property = props.getProperty(key);
        if (property == null) {
            throw new NoSuchElementException("property: " + key);
        }
        return property;
    }

    private static String getLocalizedProperty(final PropertyMap props, final String key, final Locale locale) {
        String property = props.getProperty(key + "_" + locale.getLanguage());
        if (property == null) {
            property = props.getProperty(key);
        }
        return property;
    }

    private static String trimToNull(String s) {
        if (s != null) {
            s = s.trim();
            // A blank hint becomes null.
            if (s.length() == 0) {
                s = null;
            }
        }
        return s;
    }

    /**
     * Returns null for null or whitespace-only input; other text goes to Float.valueOf, which
     * throws NumberFormatException if it cannot be parsed.
     */
    private static Float parseOptionalFloat(String str) {
        return (str != null && str.trim().length() != 0) ? Float.valueOf(str) : null;
    }
}
