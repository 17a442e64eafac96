/*
 * Parses properties-style text into this Hashtable and reads the values back as Strings. The
 * stream constructor decodes the bytes as UTF-8 and passes them to a single-pass character parser.
 * That parser is a small state machine that handles backslash escapes, backslash-u escapes, line
 * continuations, comment lines, and the first ':', '=' or whitespace that ends a key. Each
 * finished line is stored with put, so a repeated key keeps its last value.
 */
package raft.jumpy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * A map implementation which reads its properties from a stream.
 */
public final class PropertyMap extends Hashtable {
    /**
     * Starts empty; entries come only from the inherited Hashtable methods.
     */
    public PropertyMap() {
        super();
    }

    /** read the map from the given InputStream */
    public PropertyMap(final InputStream togo) throws IOException {
        // Loads the whole stream at once; a null stream raises NullPointerException and read
        // errors pass out as IOException.
        super();
        load(togo);
    }

    /**
     * Gets the current value of a property.
     *
     * @param key   Property key
     *
     * @return      null if the property is not set, otherwise the current value
     *              of the property
     */
    public final String getProperty(final String key) {
        final Object value = super.get(key);
        // A value stored as anything other than a String reads as null here, the same as a missing
        // key.
        final String ret = (value instanceof String) ? (String) value : null;
        return ret;
    }

    /**
     * Gets the current value of a property.
     *
     * @param key           Property key
     * @param defaultValue  Default value
     *
     * @return              Default value if the property is not set, otherwise
     *                      the current value of the property
     */
    public final String getProperty(final String key,
          final String defaultValue) {
        final Object value = super.get(key);
        // Both a missing key and a non-String value yield defaultValue.
        String ret = (value instanceof String) ? (String) value : null;
        if (ret == null) {
            ret = defaultValue;
        }
        return ret;
    }

    /** load properties from the indicated stream */
    private synchronized void load(final InputStream in) throws IOException {
        if (in == null) {
            throw new NullPointerException("in == null");
        }
        load(new InputStreamReader(in, "UTF-8"));
    }

    /** load properties from the indicated stream */
    private synchronized void load(final Reader in) throws IOException {
        if (in == null) {
            throw new NullPointerException("in == null");
        }
        // Holds the current line's key and value back to back with the separator left out; it
        // doubles from 40 chars whenever it is full.
        char[] buf = new char[40];
        final BufferedReader reader = new BufferedReader(in);
        // Stays true until a character of the line is stored, so '#' or '!' starts a comment only
        // before any stored text.
        boolean first = true;
        /*
         * line states: 0 normal, 1 after a backslash, 2 inside a \\u escape,
         * 3 after an escaped carriage return, 4 whitespace after the key,
         * 5 skipping whitespace of a continued line
         */
        int separatorIndex = -1, writeIndex = 0, lineState = 0, digitCount = 0,
              code = 0, i;
        readLoop:
        while (true) {
            char chr = (char) (i = reader.read());
            if (i == -1) {
                break;
            }
            if (writeIndex == buf.length) {
                final char[] newBuf = new char[buf.length * 2];
                System.arraycopy(buf, 0, newBuf, 0, writeIndex);
                buf = newBuf;
            }
            // Inside a backslash-u escape, each hex digit is shifted into code; for example,
            // 0,0,4,1 gives 0x41 = 65. After the fourth digit that char is stored, and a non-hex
            // character before then throws.
            if (lineState == 2) {
                final int digit = Character.digit(chr, 16);
                if (digit >= 0) {
                    code = digit + (code << 4);
                    if (++digitCount < 4) {
                        continue;
                    }
                } else if (digitCount <= 4) {
                    throw new IllegalArgumentException("Invalid Unicode sequence: illegal character");
                }
                buf[writeIndex++] = (char) code;
                lineState = 0;
                if (chr != '\n') {
                    continue;
                }
            }
            // The previous character was a backslash: b, t, n, f and r become control characters,
            // and any other character is kept literally, so an escaped '=' or ':' does not split
            // the line.
            if (lineState == 1) {
                lineState = 0;
                switch (chr) {
                    case 'b':
                        chr = '\b';
                        break;
                    case 't':
                        chr = '\t';
                        break;
                    case 'n':
                        chr = '\n';
                        break;
                    case 'f':
                        chr = '\f';
                        break;
                    case 'r':
                        chr = '\r';
                        break;
                    case 'u':
                        code = 0;
                        digitCount = 0;
                        lineState = 2;
                        continue;
                    // Escaped line break: state 3 waits for a possible LF, and state 5 drops the
                    // next line's leading whitespace, so the logical line continues.
                    case '\r':
                        lineState = 3;
                        continue;
                    case '\n':
                        lineState = 5;
                        continue;
                    default:
                        break;
                } /* switch (chr) #1 */
            } else {
                switch (chr) {
                    // An LF right after an escaped CR belongs to the same continuation; any other
                    // LF ends the line just like CR.
                    case '\n':
                        if (lineState == 3) {
                            lineState = 5;
                            continue;
                        }
                        // fall through
                    case '\r':
                        // A line is stored if it has text or held only a separator, e.g. '=' gives
                        // key "" and value "". Without a separator the whole text is the key. A
                        // CRLF pair stores once, because the LF then sees an empty line.
                        if (writeIndex > 0 || writeIndex == 0 && separatorIndex == 0) {
                            if (separatorIndex == -1) {
                                separatorIndex = writeIndex;
                            }
                            final String string;
                            put((string = new String(buf, 0, writeIndex)).substring(
                                  0, separatorIndex), string.substring(separatorIndex));
                        }
                        separatorIndex = -1;
                        writeIndex = 0;
                        lineState = 0;
                        first = true;
                        continue;
                    // Only the first unescaped ':' or '=' marks the key end and is dropped; later
                    // ones stay in the value.
                    case ':':
                    case '=':
                        if (separatorIndex == -1) {
                            separatorIndex = writeIndex;
                            lineState = 0;
                            continue;
                        }
                        break;
                    // A backslash after the key's trailing whitespace fixes the key end there
                    // before the escape is read.
                    case '\\':
                        if (lineState == 4) {
                            separatorIndex = writeIndex;
                        }
                        lineState = 1;
                        continue;
                    case '#':
                    case '!':
                        // Skips to the line end. On CR the loop resumes, so the following LF is
                        // read as an empty line; at end of stream the next read stops the loop.
                        if (first) {
                            /* skip the comment line */
                            while ((i = reader.read()) != -1) {
                                if (i == '\r') {
                                    break;
                                }
                                if (i == '\n') {
                                    continue readLoop;
                                }
                            }
                            continue;
                        }
                        break;
                    default:
                        break;
                } /* switch (chr) #2 */
                // Whitespace is dropped before the key, right after the separator, or at the start
                // of a continued line. After the key it ends the key, and inside a value it is
                // kept.
                if (Character.isWhitespace(chr)) {
                    if (lineState == 3) {
                        lineState = 5;
                    }
                    if (writeIndex == 0 || writeIndex == separatorIndex || lineState
                          == 5) {
                        continue;
                    }
                    if (separatorIndex == -1) {
                        lineState = 4;
                        continue;
                    }
                }
                if (lineState == 5 || lineState == 3) {
                    lineState = 0;
                }
            }
            // Whitespace alone separated key and value, e.g. 'key value' splits after 'key'.
            if (lineState == 4) {
                separatorIndex = writeIndex;
                lineState = 0;
            }
            buf[writeIndex++] = chr;
            first = false;
        } /* while (true) */
        // Ending the stream inside an unfinished backslash-u escape throws.
        if (lineState == 2 && digitCount <= 4) {
            throw new IllegalArgumentException("Invalid Unicode sequence: expected format \\uxxxx");
        }
        // A last line without a line break is stored the same way; without a separator its text
        // becomes the key.
        if (separatorIndex == -1 && writeIndex > 0) {
            separatorIndex = writeIndex;
        }
        if (separatorIndex >= 0) {
            final String string = new String(buf, 0, writeIndex);
            // A stream ending right after a backslash appends a NUL character to the value.
            put(string.substring(0, separatorIndex), string.substring(
                  separatorIndex) + (lineState == 1 ? "\0" : ""));
        }
    }
}
