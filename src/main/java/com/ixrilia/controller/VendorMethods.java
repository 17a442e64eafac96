package com.ixrilia.controller;

/**
 * Calls the Bluetooth members that only some vendors' Android builds (Samsung, Motorola) add; the
 * SDK has none of them. The callers run only when the vendor's stack was detected.
 */
final class VendorMethods {

    static Object call(Object target, String name) {
        return call(target, name, new Class[0]);
    }

    /**
     * Only public methods are found, by exact parameter types. Any reflective failure, including
     * an exception thrown by the method itself, becomes UnsupportedOperationException carrying the
     * method name.
     */
    static Object call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            return target.getClass().getMethod(name, types).invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new UnsupportedOperationException(name, e);
        }
    }
}
