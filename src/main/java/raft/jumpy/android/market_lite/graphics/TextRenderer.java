package raft.jumpy.android.market_lite.graphics;

import android.graphics.Paint;

import com.peldanex.core.Color;
import com.peldanex.core.FrameBuffer;

/**
 * Draws text in one font and size on the GL frame buffer. Text is measured with the Paint; the
 * glyph texture and its blits are the renderer's part, which the frame buffer stand-in only
 * records.
 */
public final class TextRenderer {

	/** Letters of translated texts beyond ASCII. */
	public static final String EXTRA_CHARS = "àâäçéèêëîïôöùûüßñÀÄÇÉÈÖÜ";

	/** Punctuation of translated texts beyond ASCII. */
	public static final String EXTRA_SUFFIX = "…«»¿¡";

	/** the distance between two baselines, in pixels */
	public final int lineHeight;

	private final Paint paint;

	/** @param charset the characters the glyph texture would hold */
	public TextRenderer(Paint paint, String charset) {
		// A copy, so later changes to the caller's Paint leave the measurements unchanged.
		this.paint = new Paint(paint);
		Paint.FontMetricsInt metrics = this.paint.getFontMetricsInt();
		// ascent is negative, so this gives the full height: descent 4 and ascent -14 make 18.
		lineHeight = metrics.descent - metrics.ascent;
	}

	/** @return the size of the text, at (0, 0); in out if it is not null */
	public final PadRect measure(String text, PadRect out) {
		if (out == null) {
			// A new rectangle on each call without out; pass one in to reuse it.
			out = new PadRect();
		}
		out.setPosition(0, 0);
		// Rounded up so a fractional width does not clip the last glyph: 42.3 becomes 43.
		out.width = (int) Math.ceil(paint.measureText(text));
		out.height = lineHeight;
		return out;
	}

	/** Lays out one line of text, as measure does. */
	public final PadRect layout(String text, PadRect out) {
		return measure(text, out);
	}

	/** Draws the text with its baseline at y. */
	public final void draw(FrameBuffer buffer, String text, int x, int y, Color color) {
		PadRect size = measure(text, null);
		// The blit's top is one line height above the baseline: y 100 with lineHeight 18 starts at
		// 82.
		buffer.blit(text, x, y - size.height, size.width, size.height);
	}
}
