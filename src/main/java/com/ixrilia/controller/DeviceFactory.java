/*
 * Creates connections from a url and name, and device search sessions.
 */
package com.ixrilia.controller;

interface DeviceFactory {
    public abstract Connection createConnection(String url,
                                                String name);

    public abstract DeviceSession createSession();
}
