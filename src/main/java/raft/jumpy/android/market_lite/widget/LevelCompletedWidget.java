/*
 * Shows the end-of-level results screen. The constructor inflates the layout, looks up the score
 * labels and buttons, attaches four click listeners and registers the same four buttons with a
 * FocusNavigator for D-pad selection. setState picks the title and which of the next-level and
 * upgrade buttons appear. showResults fills the labels from a LevelResult plus the overall score
 * read from the application's preferences. Back is forwarded to the registered ProgressListener,
 * and only releases of up and down presses seen here move focus; each time the widget becomes
 * visible, the animation, focus selection and held-key flags reset.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import raft.jumpy.LevelResult;
import raft.jumpy.ProgressListener;
import raft.jumpy.android.market_lite.Jumpy;
import raft.jumpy.android.market_lite.R;

public class LevelCompletedWidget extends LinearLayout {
    private final ViewGroup buttonGroup;
    private View newHighScoreLabel;
    private TextView itemsLabel;
    private TextView timeBonusLabel;
    private TextView additionalBonusLabel;
    private TextView totalLabel;
    private TextView overallLabel;
    private TextView titleLabel;
    private View nextLevelButton;
    private View upgradeButton;
    /**
     * Starts null, so the first setState call always applies, whatever its value.
     */
    private EndType state = null;
    private final FocusNavigator focusHelper = new FocusNavigator();
    /**
     * Set by a first press of D-pad up, cleared by its release or when the widget is shown; a
     * release with no matching press is ignored in onKeyUp.
     */
    private boolean upKeyHeld;
    private boolean downKeyHeld;
    /**
     * Package-private and null until setGameListener is called; onKeyDown checks for null before
     * using it.
     */
    ProgressListener gameListener;
    private final OnClickListener nextLevelClickListener = new LevelCompletedNextLevelClickListener(LevelCompletedWidget.this);
    private final OnClickListener replayClickListener = new LevelCompletedReplayClickListener(LevelCompletedWidget.this);
    private final OnClickListener mainMenuClickListener = new LevelCompletedMainMenuClickListener(LevelCompletedWidget.this);
    private final OnClickListener upgradeClickListener = new LevelCompletedUpgradeClickListener(LevelCompletedWidget.this);
    /**
     * Only set outside the layout editor; showResults dereferences it, so it stays null in a
     * preview.
     */
    private Jumpy app;

    public LevelCompletedWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // isInEditMode is true when the layout editor renders the view, so the cast to Jumpy is
        // only tried on a device.
        if (!isInEditMode()) {
            app = (Jumpy) context.getApplicationContext();
        }

        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.level_completed, this, true);
        buttonGroup = (LinearLayout) findViewById(R.id.completed_button_group);

        newHighScoreLabel = findViewById(R.id.completed_new_high_score_label);
        itemsLabel = (TextView) findViewById(R.id.completed_items_label);
        timeBonusLabel = (TextView) findViewById(R.id.completed_time_bonus_label);
        additionalBonusLabel = (TextView) findViewById(R.id.completed_additional_bonus_label);
        totalLabel = (TextView) findViewById(R.id.completed_total_label);
        overallLabel = (TextView) findViewById(R.id.completed_overall_label);
        titleLabel = (TextView) findViewById(R.id.completed_title);
        nextLevelButton = findViewById(R.id.completed_next_level_button);
        upgradeButton = findViewById(R.id.completed_upgrade_button);
        findViewById(R.id.completed_next_level_button).setOnClickListener(nextLevelClickListener);
        findViewById(R.id.completed_replay_button).setOnClickListener(replayClickListener);
        findViewById(R.id.completed_main_menu_button).setOnClickListener(mainMenuClickListener);
        findViewById(R.id.completed_upgrade_button).setOnClickListener(upgradeClickListener);

        // add all buttons to be focus navigated
        focusHelper.addItem((JButton) findViewById(R.id.completed_next_level_button));
        // These casts require each button to be a JButton; any other view type throws
        // ClassCastException during construction.
        focusHelper.addItem((JButton) findViewById(R.id.completed_replay_button));
        focusHelper.addItem((JButton) findViewById(R.id.completed_main_menu_button));
        focusHelper.addItem((JButton) findViewById(R.id.completed_upgrade_button));
    }

    /**
     * Does nothing when the state is unchanged. For example, REGULAR shows next-level and hides
     * upgrade, LITE_OVER swaps the two, and GAME_OVER hides both, leaving only replay and main
     * menu.
     */
    public final void setState(final EndType state) {
        if (this.state != state) {
            this.state = state;

            switch (state) {
                case REGULAR:
                    titleLabel.setText(R.string.level_completed_title);
                    upgradeButton.setVisibility(View.GONE);
                    nextLevelButton.setVisibility(View.VISIBLE);
                    break;

                case GAME_OVER:
                    titleLabel.setText(R.string.game_complete);
                    upgradeButton.setVisibility(View.GONE);
                    nextLevelButton.setVisibility(View.GONE);
                    break;

                case LITE_OVER:
                    titleLabel.setText(R.string.level_completed_title);
                    upgradeButton.setVisibility(View.VISIBLE);
                    nextLevelButton.setVisibility(View.GONE);
                    break;

                default:
                    // Reached only for an EndType constant with no case above; with assertions
                    // off, the views are left as they were while the field still records the new
                    // state.
                    assert false : state;
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first event of a press is handled; auto-repeat events, whose count is above
        // zero, are consumed with true and do nothing.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (gameListener != null) {
                        // Back reports progress code 1006 and is consumed even when no listener is
                        // set, so it never reaches the default handling.
                        gameListener.onProgress(1006);
                    }
                    return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                    upKeyHeld = true;
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    downKeyHeld = true;
                    break;
            }
            // Up and down only record the press and then get default handling; focus moves later,
            // on release, in onKeyUp.
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // ignore releases of keys whose press this widget did not see
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!upKeyHeld) {
                    // Returning false leaves an unmatched release unhandled, so it can go on to
                    // other views.
                    return false;
                }
                upKeyHeld = false;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!downKeyHeld) {
                    return false;
                }
                downKeyHeld = false;
                break;

            default:
                break;
        }

        // The navigator gets first chance at every release that passes the checks above, including
        // keys other than up and down; the superclass sees it only when the navigator returns
        // false.
        return focusHelper.handleKeyEvent(keyCode, event)
                || super.onKeyUp(keyCode, event);

    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // The reset runs only for VISIBLE, not for INVISIBLE or GONE.
        if (visibility == View.VISIBLE) {
            buttonGroup.startLayoutAnimation();
            focusHelper.clearSelection();
            // Clearing both flags makes a release of a key pressed before the widget was shown
            // count as unmatched.
            downKeyHeld = upKeyHeld = false;
        }
    }

    public final void setGameListener(final ProgressListener gameListener) {
        this.gameListener = gameListener;
    }

    public final void showResults(final boolean newHighScoreReached, final LevelResult levelResult) {
        newHighScoreLabel.setVisibility(newHighScoreReached ? VISIBLE : GONE);
        itemsLabel.setText(String.valueOf(levelResult.getItems()));
        timeBonusLabel.setText(String.valueOf(levelResult.getTimeBonus()));
        additionalBonusLabel.setText(String.valueOf(levelResult.getAdditionalBonus()));
        totalLabel.setText(String.valueOf(levelResult.getTotal()));
        // Unlike the labels above, the overall label reads the stored overall score at the time of
        // the call, not a value taken from levelResult.
        overallLabel.setText(String.valueOf(app.getPreferences().getOverallScore()));
    }    
}
