package raft.jumpy;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * A map with unique keys. If a duplicate entry is added, an exception is thrown
 * at runtime. Retrievals and removals throw exceptions if no value is found.
 * 
 */
public final class UniqueKeyMap extends TreeMap implements Serializable {

    public UniqueKeyMap() {
    }

    @Override
    public final Object put(final Object key, final Object value) {
        // Keys must be Comparable; the cast fails otherwise.
        final Comparable trueKey = (Comparable) key;
        if (containsKey(trueKey)) {
            // A duplicate key is refused and the old value kept.
            throw new JumpyException("'" + trueKey + "' for "
                    + (value == null ? null : value.getClass()));
        }
        return super.put(trueKey, value);
    }

    @Override
    public final Object get(final Object key) {
        final Object value = super.get(key);
        // Stored null values are treated as missing too.
        if (value == null) {
            throw new NoSuchElementException("'" + key + "' not found");
        }
        return value;
    }

    @Override
    public final Object remove(final Object key) {
        final Object value = super.remove(key);
        if (value == null) {
            throw new NoSuchElementException("'" + key + "' not found");
        }
        return value;
    }
}
