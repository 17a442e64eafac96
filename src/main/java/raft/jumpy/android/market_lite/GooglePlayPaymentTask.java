package raft.jumpy.android.market_lite;

import android.content.Intent;
import android.net.Uri;

/** Upgrades through Google Play: opens its page of the full game. */
final class GooglePlayPaymentTask implements Runnable {

	final JumpyActivity activity;

	GooglePlayPaymentTask(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The market: scheme opens Google Play at the full game's package page.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=raft.jumpy.android.market")));
	}
}
