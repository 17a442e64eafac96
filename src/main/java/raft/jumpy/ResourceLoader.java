/*
 * Opens a classpath resource through this class and throws MissingResourceException rather than
 * returning null when it is absent.
 */
package raft.jumpy;

import java.io.InputStream;
import java.util.MissingResourceException;

public class ResourceLoader {

    public static InputStream openResource(final String name) {
        InputStream rval = ResourceLoader.class.getResourceAsStream(name);
        if (rval == null) {
            throw new MissingResourceException(name, null, name);
        } else {
            return rval;
        }
    }
}
