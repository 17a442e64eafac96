package raft.jumpy.android.market_lite;

import android.content.Intent;
import android.net.Uri;

/** Upgrades through the Opera store: opens its page of the full game. */
final class OperaPaymentTask implements Runnable {

	final JumpyActivity activity;

	OperaPaymentTask(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Opens the Opera store's web page in whichever app handles https links.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.opera.example/raft.jumpy.android.market")));
	}
}
