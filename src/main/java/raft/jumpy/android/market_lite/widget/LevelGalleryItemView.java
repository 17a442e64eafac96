/*
 * Draws one level tile in the level gallery. The constructor inflates the tile layout, finds its
 * four views, and loads the two background bitmaps, which all tiles share. bindLevel then fills
 * the tile from a LevelInfo. A level counts as locked when it is locked or needs the upgrade; a
 * locked tile gets the locked background, the locked text color and a hidden star area.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import raft.jumpy.LevelInfo;
import raft.jumpy.android.market_lite.R;

final class LevelGalleryItemView extends LinearLayout {
	TextView levelNumberView;
	TextView bestScoreView;
	ImageView backgroundView;
	View bestScoreContainer;
	/**
	 * Static, so every tile draws from the same pair of decoded bitmaps rather than decoding per
	 * tile.
	 */
	private static Bitmap lockedBitmap;
	private static Bitmap unlockedBitmap;
	
	LevelGalleryItemView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.gallery_level, this, true);

		levelNumberView = (TextView) findViewById(R.id.gallery_level_text);
		bestScoreView = (TextView) findViewById(R.id.gallery_level_bestscore);

		backgroundView = (ImageView) findViewById(R.id.gallery_level_background);;
		bestScoreContainer = findViewById(R.id.gallery_level_bestscore_container);
		// Locks on the class so concurrent constructors decode the bitmaps only once; both are set
		// together inside the lock, so checking unlockedBitmap alone is enough.
		synchronized(getClass()) {
			if(unlockedBitmap == null) {
				unlockedBitmap = BitmapFactory.decodeResource(getResources(), 
						R.drawable.level_background);
				lockedBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.level_background_locked);
			}
		}
	}

	final void bindLevel(LevelInfo levelInfo) {
		levelNumberView.setText(String.valueOf(levelInfo.levelNumber));
		
		// A level shows as locked when it is locked or needs the upgrade; this flag drives the
		// bitmap, the score visibility and the text color.
		boolean locked = levelInfo.locked || levelInfo.needsUpgrade;
		if(locked) {
			backgroundView.setImageBitmap(lockedBitmap);
		} else {
			backgroundView.setImageBitmap(unlockedBitmap);
		}
		
		// INVISIBLE rather than GONE keeps the star area's space, so locked and unlocked tiles
		// have the same layout.
		bestScoreContainer.setVisibility(locked ? INVISIBLE : VISIBLE);

		levelNumberView.setTextColor(getResources().getColor(locked ? R.color.locked_level : R.color.white));

		// Shows the star count when above zero, and "-" for zero or less; for example 3 shows "3"
		// and 0 shows "-".
		if (levelInfo.stars > 0) {
			bestScoreView.setText(String.valueOf(levelInfo.stars));
		} else {
			bestScoreView.setText("-");
		}
	}
}
