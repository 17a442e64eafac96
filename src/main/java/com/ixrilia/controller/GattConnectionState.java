/*
 * Lifecycle states for MotorolaGattConnector; CONNECTING and CONNECTED both count as connected.
 */
package com.ixrilia.controller;

enum GattConnectionState {
  DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING;
}
