/*
 * A checkbox that toggles on the D-pad center key release and otherwise behaves as normal.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.CheckBox;

public class JCheckBox extends CheckBox {

	public JCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JCheckBox(Context context) {
		super(context);
	}

	/**
	 * While disabled, every key returns false and the default handling is skipped; center toggles
	 * and consumes the release.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if(isEnabled())
			switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				setChecked(!isChecked());
				result = true;
				break;
			default:
				result = super.onKeyUp(keyCode, event);
				break;
			}
		return result;
	}
}
