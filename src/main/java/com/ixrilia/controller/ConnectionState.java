/*
 * Four connection lifecycle states: disconnected, connecting, connected and disconnecting.
 */
package com.ixrilia.controller;

enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
