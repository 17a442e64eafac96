/*
 * Lifecycle states for GattServiceConnector; CONNECTING and CONNECTED both count as connected.
 */
package com.ixrilia.controller;

enum ServiceConnectionState {
  DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING;
}
