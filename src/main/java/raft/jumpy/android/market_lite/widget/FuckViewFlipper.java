package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper that shows one screen at a time; the activity picks the child, it never flips by
 * itself.
 */
public class FuckViewFlipper extends ViewFlipper {

	public FuckViewFlipper(Context context, AttributeSet attrs) {
		// With only this constructor, the flipper can only be created by layout inflation.
		super(context, attrs);
	}
}
