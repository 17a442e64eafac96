/*
 * Shows a horizontal gallery of the levels loaded from the application, together with a level-name
 * label and a need-upgrade view, both package-visible. Left, right and centre D-pad presses and
 * releases go straight to the gallery. Back forwards progress code 1006 to the listener, and other
 * keys use the default handling. reloadLevels fetches a new array and notifies the adapter, while
 * refresh only notifies it. selectLevel moves the gallery, without animation, to the position of a
 * given level number.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import raft.jumpy.LevelInfo;
import raft.jumpy.ProgressListener;
import raft.jumpy.android.market_lite.Jumpy;
import raft.jumpy.android.market_lite.R;

public class SelectLevelWidget extends LinearLayout {
    /**
     * One Animation object is shared by every instance of this class and loaded on first request.
     */
    private static Animation waveAnimation;
    final TextView levelNameLabel;
    private final LevelGalleryAdapter levelAdapter;
    final View needUpgradeView;
    private final Gallery levelGallery;
    ProgressListener gameListener;
    /**
     * Starts as an empty array rather than null, so in edit mode the adapter and selectLevel see
     * zero levels.
     */
    LevelInfo[] levels = new LevelInfo[0];
    private final OnClickListener needUpgradeClickListener = new SelectLevelButtonClickListener(this);

    /**
     * Synchronized so concurrent first calls load the animation once; later calls return the same
     * object, whatever context they pass.
     */
    static synchronized Animation loadWaveAnimation(final Context context) {
        if (waveAnimation == null) {
            waveAnimation = AnimationUtils.loadAnimation(context, R.anim.wave_scale);
        }
        return waveAnimation;
    }

    public SelectLevelWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER);

        if (!isInEditMode()) {
            final Jumpy app = (Jumpy) context.getApplicationContext();
            // Filled before the adapter is created below, so the adapter sees the real list from
            // its first use.
            this.levels = app.getLevels();
        }

        LayoutInflater.from(context).inflate(R.layout.select_level, this, true);

        needUpgradeView = findViewById(R.id.need_upgrade_view);
        levelNameLabel = (TextView) findViewById(R.id.level_name_label);

        levelGallery = (Gallery) findViewById(R.id.level_gallery);
        levelAdapter = new LevelGalleryAdapter(this, getContext());

        levelGallery.setAdapter(levelAdapter);
        // Duration in milliseconds for the gallery's scroll animation.
        levelGallery.setAnimationDuration(400);
        levelGallery.setOnItemClickListener(new SelectLevelItemClickListener(this));
        levelGallery.setOnItemSelectedListener(new SelectLevelItemSelectedListener(this));
        needUpgradeView.setOnClickListener(needUpgradeClickListener);

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.gameListener != null) {
                    this.gameListener.onProgress(1006);
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // These keys are passed to the gallery directly, and its result decides whether
                // the key counts as handled.
                return levelGallery.onKeyDown(keyCode, event);

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return levelGallery.onKeyUp(keyCode, event);
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    public final void refresh() {
        // Redraws from the current levels array without fetching a new one; reloadLevels does
        // both.
        levelAdapter.notifyDataSetChanged();
    }

    public final void reloadLevels() {
        final Jumpy app = (Jumpy) getContext().getApplicationContext();
        this.levels = app.getLevels();
        this.levelAdapter.notifyDataSetChanged();
    }

    public final void setGameListener(final ProgressListener gameListener) {
        this.gameListener = gameListener;
    }

    /**
     * Linear search by levelNumber. Example: with level numbers 1, 2 and 5, asking for 5 selects
     * index 2. With no match, the selection is left unchanged. The false argument skips the scroll
     * animation.
     */
    public final void selectLevel(final int levelNumber) {
        int index = 0;
        for (final LevelInfo level : levels) {
            if (level.levelNumber == levelNumber) {
                this.levelGallery.setSelection(index, false);
                break;
            }
            index++;
        }
    }
}
