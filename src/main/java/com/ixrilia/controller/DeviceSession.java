/*
 * Device search contract: start or cancel a search, check progress, list found devices.
 */
package com.ixrilia.controller;

import java.util.Vector;

public abstract interface DeviceSession
{
    public abstract void startSearch();

    public abstract Vector getDevices();

    public abstract void cancelSearch();

    public abstract boolean isSearching();
}
