/*
 * Completion flag that a main-thread task raises for LeGattConnector.connect to poll.
 */
package com.ixrilia.controller;

final class ConnectResult {
  public boolean connected;
  final LeGattConnector owner;

  ConnectResult(LeGattConnector connector) {
    this.owner = connector;
  }
}
