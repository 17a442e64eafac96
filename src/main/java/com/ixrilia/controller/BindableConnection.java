package com.ixrilia.controller;

/**
 * A connection that is bound to its controller before connect and then delivers input itself,
 * without a PacketReader.
 */
abstract class BindableConnection implements Connection {
    abstract void bind(Controller controller);
}
