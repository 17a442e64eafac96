/*
 * On click, has the JumpyActivity instance returned by getInstance poll its controllers; the
 * clicked view plays no part.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

import raft.jumpy.android.market_lite.JumpyActivity;

final class OptionsHelpClickListener implements View.OnClickListener {
	final OptionsWidget widget;

	OptionsHelpClickListener(OptionsWidget widget) {
		this.widget = widget;
	}
	
	@Override
	public final void onClick(View view) {
		JumpyActivity activity = JumpyActivity.getInstance();
		activity.pollControllers();
	}
}
