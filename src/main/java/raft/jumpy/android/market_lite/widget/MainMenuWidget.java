/*
 * Shows the main menu. The constructor inflates its layout, attaches listeners to five buttons
 * plus an animate button, and registers nine views with one FocusNavigator so D-pad releases move
 * among them: six buttons and the share widget's three image buttons. The upgrade button is shown
 * only when the application reports a lite build. updateButtons re-checks that, together with the
 * logo icon's flag, each time the menu becomes visible. Showing the menu also restarts the button
 * animation, clears the focus selection and collapses the share buttons.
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

import raft.jumpy.ProgressListener;
import raft.jumpy.android.market_lite.Jumpy;
import raft.jumpy.android.market_lite.R;

public class MainMenuWidget extends LinearLayout {
    /**
     * Package-private, unlike the other views, so other classes in this package can reach the
     * button group.
     */
    final ViewGroup buttonGroup;
    private final FocusNavigator focusHelper = new FocusNavigator();
    ProgressListener gameListener;
    private final OnClickListener playClickListener = new MainMenuPlayClickListener(MainMenuWidget.this);
    private final OnClickListener optionsClickListener = new MainMenuOptionsClickListener(MainMenuWidget.this);
    private final OnClickListener highScoresClickListener = new MainMenuHighScoresClickListener(MainMenuWidget.this);
    private final OnClickListener aboutClickListener = new MainMenuAboutClickListener(MainMenuWidget.this);
    private final OnClickListener upgradeClickListener = new MainMenuUpgradeClickListener(MainMenuWidget.this);
    private final ShareWidget shareWidget;
    private OnClickListener animateClickListener = new MainMenuAnimateClickListener(MainMenuWidget.this);

    public MainMenuWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.main_menu, this, true);

        buttonGroup = (LinearLayout) findViewById(R.id.main_button_group);
        // The share widget is a child of the inflated layout; its own buttons are looked up
        // through it below.
        shareWidget = (ShareWidget) findViewById(R.id.share_widget);

        findViewById(R.id.main_play_button).setOnClickListener(playClickListener);
        findViewById(R.id.main_options_button).setOnClickListener(optionsClickListener);
        findViewById(R.id.main_upgrade_button).setOnClickListener(upgradeClickListener);
        findViewById(R.id.main_high_scores_button).setOnClickListener(highScoresClickListener);
        findViewById(R.id.main_about_button).setOnClickListener(aboutClickListener);

        // add all buttons to be focus navigated
        focusHelper.addItem((JButton) findViewById(R.id.main_play_button));
        focusHelper.addItem((JButton) findViewById(R.id.main_options_button));
        focusHelper.addItem((JButton) findViewById(R.id.main_high_scores_button));
        focusHelper.addItem((JButton) findViewById(R.id.main_about_button));
        focusHelper.addItem((JButton) findViewById(R.id.main_upgrade_button));
        focusHelper.addItem((JButton) findViewById(R.id.animate_button));
        // Looked up through shareWidget, whose layout holds these IDs; each must be a JImageButton
        // or the cast throws.
        focusHelper.addItem((JImageButton) shareWidget.findViewById(R.id.facebook_button));
        focusHelper.addItem((JImageButton) shareWidget.findViewById(R.id.twitter_button));
        focusHelper.addItem((JImageButton) shareWidget.findViewById(R.id.share_button));

        // The animate button is registered for focus above, but its listener is attached only
        // here, after the share buttons.
        findViewById(R.id.animate_button).setOnClickListener(animateClickListener);

        if(!this.isInEditMode()) {
            final Jumpy app = (Jumpy)this.getContext().getApplicationContext();
            // Also set here, so the button is correct even before setVisibility(VISIBLE) first
            // runs updateButtons.
            findViewById(R.id.main_upgrade_button).setVisibility(app.isLite() ? VISIBLE : GONE);
        }
    }

    public final void setGameListener(final ProgressListener gameListener) {
        this.gameListener = gameListener;
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Runs before the animation starts, so the animated group already has its final set of
            // visible buttons.
            updateButtons();
            buttonGroup.startLayoutAnimation();
            focusHelper.clearSelection();
            // Collapses the share buttons on every show, so they never reappear open from an
            // earlier visit.
            shareWidget.hideButtons();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Adds nothing to the superclass; presses get default handling and focus moves on release
        // in onKeyUp.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return focusHelper.handleKeyEvent(keyCode, event)
                || super.onKeyUp(keyCode, event);
    }

    /**
     * Both flags are read from the application on each call, so a change in the lite flag or the
     * logo flag appears the next time the menu is shown.
     */
    public final void updateButtons() {
        if(!this.isInEditMode()) {
            final Jumpy app = (Jumpy)this.getContext().getApplicationContext();
            findViewById(R.id.main_upgrade_button).setVisibility(app.isLite() ? VISIBLE : GONE);

            findViewById(R.id.main_scoreloop_icon).setVisibility(app.shouldDisplayScoreLoopLogo() ? VISIBLE : GONE);
        }
    }
}
