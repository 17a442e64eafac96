/*
 * A TextView that takes the application's font and can draw an outlined copy of its text. The
 * attributes read at construction choose the font type, stroke width and stroke color. onDraw
 * paints the stroke pass first and then the normal fill pass over it.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import raft.jumpy.android.market_lite.Jumpy;
import raft.jumpy.android.market_lite.StyleableIds;

public class FontTextView extends TextView {
	
	/**
	 * Zero, the default, turns the outline pass off; the one-argument constructor leaves it at
	 * zero.
	 */
	private float strokeWidth;
	private int strokeColor;
	
	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public FontTextView(Context context) {
		super(context);
	}

	/**
	 * Adds subpixel text rendering and reads styled attributes: index 0 is the font type, 1 the
	 * stroke width, 2 the stroke color.
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, StyleableIds.fontTextView);
		try {
			String type = attributes.getString(0);
			// Only a missing value or "default" is accepted; any other font name fails
			// construction.
			if(type != null && !"default".equals(type)) {
				throw new IllegalArgumentException("unknown font: " + type);
			}
			// Skipped in edit mode, so the application context is not cast to Jumpy there.
			if(!isInEditMode())
				setTypeface(((Jumpy)context.getApplicationContext()).getFont());
			
			strokeWidth = attributes.getDimension(1, 0);
			// The -999 default marks an unset color; onDraw then keeps the text color for the
			// outline.
			strokeColor = attributes.getColor(2, -999);

		} finally {
			attributes.recycle();
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The outline pass sets stroke color, width and STROKE style, draws, then restores the old
		// color and FILL style. The second super.onDraw then paints the filled text over the
		// outline.
		if(strokeWidth > 0) {
            Paint paint = getPaint();
            int oldColor = getCurrentTextColor();
            if(strokeColor != -999)
            	setTextColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE); 

            super.onDraw(canvas);
            setTextColor(oldColor);
            paint.setStyle(Paint.Style.FILL);
        }
		super.onDraw(canvas);
	}
}
