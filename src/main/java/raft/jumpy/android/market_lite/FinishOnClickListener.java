/*
 * Dialog click listener that finishes the activity whichever button is clicked, because the button
 * index is ignored.
 */
package raft.jumpy.android.market_lite;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final JumpyActivity activity;

    FinishOnClickListener(JumpyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
