/*
 * Feeds the select-level widget's levels array to a gallery. Count, items and views all come from
 * that array, and item ids are just positions. Each view is a LevelGalleryItemView bound to the
 * level at its position.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class LevelGalleryAdapter extends BaseAdapter {

	final SelectLevelWidget widget;
	
	public LevelGalleryAdapter(SelectLevelWidget widget, Context context) {
		this.widget = widget;
		
		this.context = context;
	}

	private Context context;

	@Override
	public final int getCount() {
		return widget.levels.length;
	}

	@Override
	public final Object getItem(int position) {
		return widget.levels[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LevelGalleryItemView levelView = null;
		// Reuses convertView only when it is a LevelGalleryItemView, and builds a new one for null
		// or any other view; bindLevel then resets text, image, color and visibility, so nothing
		// carries over from a previous position.
		if(convertView != null && convertView instanceof LevelGalleryItemView) {
			levelView = (LevelGalleryItemView) convertView;
		} else {
			levelView = new LevelGalleryItemView(context);
		}
		
		levelView.bindLevel(widget.levels[position]);
		
		return levelView;
	}
}
