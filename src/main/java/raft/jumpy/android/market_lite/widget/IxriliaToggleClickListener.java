/*
 * Handles taps on the options widget's Ixrilia check box and acts on the box state after the tap.
 * A tick with no default Bluetooth adapter raises a warning dialog. Otherwise the flag is stored
 * in the game options, saved, and the activity is told to reapply its settings.
 */
package raft.jumpy.android.market_lite.widget;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.util.Log;
import android.view.View;

import raft.jumpy.android.market_lite.GameOptions;
import raft.jumpy.android.market_lite.JumpyActivity;
import raft.jumpy.android.market_lite.R;

final class IxriliaToggleClickListener implements View.OnClickListener {
	final OptionsWidget widget;
	IxriliaToggleClickListener(OptionsWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onClick(View v) {
		// Turning Ixrilia on needs a Bluetooth adapter. Without one, the box is unticked and
		// nothing is saved, so the stored setting stays as it was.
		if(widget.ixriliaCheckBox.isChecked() && BluetoothAdapter.getDefaultAdapter() == null) {
			Log.w("SkyMaze3D", "no bluetooth, ixrilia will be disabled");
    		
			AlertDialog.Builder builder = new AlertDialog.Builder(widget.getContext());
			builder.setMessage(widget.getResources().getString(R.string.no_bluetooth))
			       .setCancelable(false)
			       .setPositiveButton("Ok", new BluetoothWarningDialogListener(this));
			builder.show();
			
			// Unticking happens after the dialog is shown, and setChecked does not fire this click
			// listener, so the handler does not run again.
			widget.ixriliaCheckBox.setChecked(false);
		} else {
			// A ticked box shows the setup view, and an unticked one removes it from layout with
			// GONE.
			widget.setupIxriliaView.setVisibility(widget.ixriliaCheckBox.isChecked() ? View.VISIBLE : View.GONE);
			
			GameOptions options = widget.app.getPreferences();
			options.setIxriliaEnabled(widget.ixriliaCheckBox.isChecked());
			options.saveOptions();
			
			JumpyActivity activity = JumpyActivity.getInstance();
			activity.applySettings();
		}
	}
}
