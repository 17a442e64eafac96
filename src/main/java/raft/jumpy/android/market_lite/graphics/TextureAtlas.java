package raft.jumpy.android.market_lite.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.peldanex.core.Color;
import com.peldanex.core.FrameBuffer;

import java.util.ArrayList;

/**
 * Many small images packed into one texture, drawn by id. Packing is real; the texture upload and
 * the blits are the renderer's part, which the frame buffer stand-in only records.
 */
public final class TextureAtlas {

	public static final Bitmap.Config DEFAULT_FORMAT = Bitmap.Config.ARGB_8888;

	/** the widest row of the packed texture */
	private static final int MAX_WIDTH = 1024;

	private final ArrayList<Bitmap> images = new ArrayList<Bitmap>();

	private final ArrayList<Point> offsets = new ArrayList<Point>();

	/**
	 * Every draw returns this one shared Point, so the next draw overwrites a returned size.
	 */
	private final Point drawn = new Point();

	private Bitmap texture;

	/** @return the id of the image */
	public final int add(Bitmap image) {
		images.add(image);
		// Ids are insertion indices from 0; an image added after pack has no offset until pack
		// runs again.
		return images.size() - 1;
	}

	/**
	 * Packs the images row by row into one texture of the given format.
	 *
	 * @param filtered whether the texture is drawn with linear filtering, a flag of its upload
	 */
	public final void pack(Bitmap.Config format, boolean filtered) {
		// Offsets are rebuilt from scratch, so packing again gives the same layout.
		offsets.clear();
		// width starts at 1 so an empty atlas still makes a 1 by 1 bitmap; createBitmap rejects a
		// width of 0.
		int x = 0, y = 0, rowHeight = 0, width = 1;
		for (Bitmap image : images) {
			// Widths 600 then 500 wrap, since 1100 > 1024. x > 0 puts an image wider than
			// MAX_WIDTH alone on its row, so the texture can be wider than MAX_WIDTH.
			if (x > 0 && x + image.getWidth() > MAX_WIDTH) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			offsets.add(new Point(x, y));
			x += image.getWidth();
			width = Math.max(width, x);
			rowHeight = Math.max(rowHeight, image.getHeight());
		}
		// The height runs to the last row's bottom: rows 64 and 32 high give 96.
		texture = Bitmap.createBitmap(width, Math.max(1, y + rowHeight), format);
		Canvas canvas = new Canvas(texture);
		for (int i = 0; i < images.size(); i++) {
			// A null Paint copies the pixels unchanged.
			canvas.drawBitmap(images.get(i), offsets.get(i).x, offsets.get(i).y, null);
		}
	}

	/** @return where the image lies in the packed texture */
	public final Point getOffset(int id) {
		return offsets.get(id);
	}

	public final void getSize(int id, Point out) {
		// Reads the source image, so it works before pack too.
		out.set(images.get(id).getWidth(), images.get(id).getHeight());
	}

	/** Draws the image at its own size. @return that size */
	public final Point draw(FrameBuffer buffer, int id, int x, int y) {
		getSize(id, drawn);
		// 1000 is full opacity on the 0 to 1000 scale.
		return draw(buffer, id, x, y, drawn.x, drawn.y, 1000, null);
	}

	public final Point draw(FrameBuffer buffer, int id, int x, int y, Color tint) {
		getSize(id, drawn);
		return draw(buffer, id, x, y, drawn.x, drawn.y, 1000, tint);
	}

	/**
	 * Draws the image scaled to width by height.
	 *
	 * @param alpha opacity from 0 to 1000
	 * @param tint the colour to tint with, null for none
	 * @return the drawn size
	 */
	public final Point draw(FrameBuffer buffer, int id, int x, int y, int width, int height, int alpha, Color tint) {
		buffer.blit("image " + id, x, y, width, height);
		drawn.set(width, height);
		return drawn;
	}
}
