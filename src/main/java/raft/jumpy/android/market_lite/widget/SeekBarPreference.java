/*
 * A DialogPreference that edits an integer with a seek bar. The constructor reads the message,
 * suffix, default and maximum from android-namespace XML attributes and loads the persisted value.
 * onCreateDialogView builds, in code, a message line, a large value readout and the seek bar. Each
 * progress change updates the readout, persists the value when persistence is on and reports it to
 * change listeners, so the value is stored while dragging rather than when the dialog closes.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements
        SeekBar.OnSeekBarChangeListener {
    private String dialogMessage;
    private String suffix;
    private int defaultValue;
    private int maxValue;
    private int currentValue = 0;
    private Context context;

    private TextView messageView;
    private TextView valueView;
    private SeekBar seekBar;


    public SeekBarPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Missing attributes give null for the message and suffix, 0 for the default and 100 for
        // the maximum.
        dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
                "dialogMessage");
        suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "defaultValue", 0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "max", 100);
        // Uses the stored int, or defaultValue if none has been stored.
        currentValue = getPersistedInt(defaultValue);
    }


    @Override
    protected View onCreateDialogView() {
        LinearLayout.LayoutParams params;
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, not density-independent units.
        layout.setPadding(6, 6, 6, 6);

        messageView = new TextView(context);
        if (dialogMessage != null) {
            messageView.setText(dialogMessage);
        }
        layout.addView(messageView);

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        // setTextSize(float) is in scaled pixels.
        valueView.setTextSize(32);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(valueView, params);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (shouldPersist()) {
            // Re-read each time the dialog is built, so a value persisted while dragging in an
            // earlier dialog is shown.
            currentValue = getPersistedInt(defaultValue);
        }

        seekBar.setMax(maxValue);
        // If this changes the progress, onProgressChanged runs right away, so valueView must
        // already exist; that call also persists and reports the same value.
        seekBar.setProgress(currentValue);
        return layout;
    }


    @Override
    protected void onBindDialogView(final View view) {
        super.onBindDialogView(view);
        seekBar.setMax(maxValue);
        seekBar.setProgress(currentValue);
    }


    @Override
    protected void onSetInitialValue(
            final boolean restore, final Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        if (restore) {
            // On restore, reads the stored value, falling back to the field this.defaultValue
            // rather than the parameter, or uses 0 when not persisting.
            currentValue = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
        } else {
            // Otherwise uses the default passed in, which must be an Integer for this cast.
            currentValue = (Integer) defaultValue;
        }
    }


    @Override
    public void onProgressChanged(
            final SeekBar seek, final int value, final boolean fromTouch) {
        final String t = String.valueOf(value);
        // Example: value 40 with suffix "%" shows "40%"; with no suffix it shows "40".
        valueView.setText(suffix == null ? t : t.concat(suffix));
        if (shouldPersist()) {
            persistInt(value);
        }
        // Change listeners hear each value only after it has been persisted.
        callChangeListener(value);
    }


    @Override
    public void onStartTrackingTouch(final SeekBar seek) {
    }


    @Override
    public void onStopTrackingTouch(final SeekBar seek) {
    }
}
