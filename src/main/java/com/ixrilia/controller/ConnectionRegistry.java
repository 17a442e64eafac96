/*
 * Holds connections under integer ids, returning one by id or all as a Vector, plus an enabled
 * flag.
 */
package com.ixrilia.controller;

import java.util.Vector;

public abstract interface ConnectionRegistry
{
    public abstract Connection getConnection(int connectionId);

    public abstract Vector getAllConnections();

    public abstract void setConnection(int connectionId, Connection c);

    public abstract void setEnabled(boolean e);

    public abstract boolean isEnabled();
}
