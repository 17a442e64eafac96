/*
 * A full-screen about panel that inflates its layout and turns the back key into a progress event
 * for an optional listener.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import raft.jumpy.ProgressListener;
import raft.jumpy.android.market_lite.R;

public class AboutWidget extends LinearLayout {
	
	/**
	 * Optional; may be null, in which case back is still consumed.
	 */
	private ProgressListener listener;
	
	public final void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	public AboutWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.about, this, true);
	}
	
	/**
	 * Back always returns true and reports code 1006 if a listener is set; every other key goes to
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(listener != null) {
				listener.onProgress(1006);
			}
			break;
		
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
	}
}
