/*
 * Compares two references so that two nulls are equal, null against non-null is unequal, and
 * otherwise a.equals(b) decides.
 */
package raft.jumpy;

public final class ObjectUtil {

    public static boolean equalsNullSafe(final Object a, final Object b) {
        boolean ok = false;
        if (a == null) {
            if (b == null) {
                ok = true;
            }
        } else {
            if (b != null) {
                ok = a.equals(b);
            }
        }
        return ok;
    }
}
