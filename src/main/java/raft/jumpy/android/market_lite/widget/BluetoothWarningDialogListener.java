/*
 * Click handler for the Ok button of the no-Bluetooth dialog; onClick does nothing, so pressing Ok
 * only closes the dialog.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.DialogInterface;

final class BluetoothWarningDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final IxriliaToggleClickListener listener;

	BluetoothWarningDialogListener(IxriliaToggleClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
