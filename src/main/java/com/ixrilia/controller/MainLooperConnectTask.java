/*
 * Runs on the main thread for LeGattConnector.connect when the caller has no Looper, creating the
 * LeClientProfile there.
 */
package com.ixrilia.controller;

import android.app.Application;

final class MainLooperConnectTask implements Runnable {
  final LeGattConnector owner;
  final Application application;
  final ConnectResult result;

  MainLooperConnectTask(LeGattConnector connector,
      Application app, ConnectResult cor) {
    this.owner = connector;
    this.application = app;
    this.result = cor;
  }

  @Override
  public final void run() {
    owner.connector = new LeClientProfile(owner, application);
    // Raised only after the assignment above; connect polls this flag.
    result.connected = true;
  }
}
