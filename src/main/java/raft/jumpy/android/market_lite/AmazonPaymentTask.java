package raft.jumpy.android.market_lite;

import android.content.Intent;
import android.net.Uri;

/** Upgrades through the Amazon Appstore: opens its page of the full game. */
final class AmazonPaymentTask implements Runnable {

	final JumpyActivity activity;

	AmazonPaymentTask(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// startActivity throws ActivityNotFoundException when no installed app handles the amzn
		// scheme.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=raft.jumpy.android.market")));
	}
}
