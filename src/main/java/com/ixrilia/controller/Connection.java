/*
 * Contract for one device link: connect and disconnect it, read and write packets, and report its
 * name, url, connection state and whether it is buffered.
 */
package com.ixrilia.controller;

import java.io.IOException;

public abstract interface Connection
{
    public abstract String getName();

    public abstract byte[] readPacket(byte[] packet) throws IOException;

    public abstract String getUrl() throws IOException;

    public abstract void writePacket(byte[] packet) throws IOException;

    public abstract void connect() throws IOException;

    public abstract boolean isConnected();

    public abstract void disconnect();

    public abstract boolean isBuffered();
}
