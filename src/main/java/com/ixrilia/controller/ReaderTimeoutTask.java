/*
 * Timer task that stops a PacketReader whose handshake has not finished when it fires. It then
 * cancels and clears the reader's timer, which close may already have done.
 */
package com.ixrilia.controller;

import java.util.TimerTask;

final class ReaderTimeoutTask extends TimerTask
{
    final PacketReader owner;

    ReaderTimeoutTask(final PacketReader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!this.owner.finished) {
            this.owner.stopOnError();
        }
        // The null check avoids cancelling a timer that close has already cancelled and cleared.
        if (this.owner.timeoutTimer != null) {
            this.owner.timeoutTimer.cancel();
            this.owner.timeoutTimer = null;
        }
    }
}
