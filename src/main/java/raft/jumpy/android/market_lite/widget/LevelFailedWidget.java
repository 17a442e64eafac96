/*
 * Shows the level-failed screen with retry and main-menu buttons. Each button has its own click
 * listener and is registered with a FocusNavigator. Back is consumed and forwarded to the optional
 * ProgressListener as progress code 1006. Key releases go to the navigator before the default
 * handling, and becoming visible restarts the button group's layout animation and clears the
 * navigator's selection.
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
import raft.jumpy.android.market_lite.R;

public class LevelFailedWidget extends LinearLayout {
    private final ViewGroup buttonGroup;
    private final FocusNavigator focusHelper = new FocusNavigator();
    /**
     * Package-private and null until setGameListener is called; onKeyDown checks it before use.
     */
    ProgressListener gameListener;
    private final OnClickListener retryClickListener = new LevelFailedRetryClickListener(LevelFailedWidget.this);
    private final OnClickListener mainMenuClickListener = new LevelFailedMainMenuClickListener(LevelFailedWidget.this);

    public LevelFailedWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        LayoutInflater.from(context).inflate(R.layout.level_failed, this, true);
        buttonGroup = (LinearLayout) findViewById(R.id.failed_button_group);

        findViewById(R.id.failed_retry_button).setOnClickListener(retryClickListener);
        findViewById(R.id.failed_main_menu_button).setOnClickListener(mainMenuClickListener);

        // add all buttons to be focus navigated
        focusHelper.addItem((JButton) findViewById(R.id.failed_retry_button));
        // Both casts require JButton views; another type throws ClassCastException at
        // construction.
        focusHelper.addItem((JButton) findViewById(R.id.failed_main_menu_button));
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Key repeats are not filtered here, so holding Back sends 1006 once for every repeat
        // event delivered.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (gameListener != null) {
                    gameListener.onProgress(1006);
                }
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Every release goes to the navigator first, whether or not this widget saw the press.
        return focusHelper.handleKeyEvent(keyCode, event)
                || super.onKeyUp(keyCode, event);
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE triggers the animation restart and the selection reset.
        if (visibility == View.VISIBLE) {
            buttonGroup.startLayoutAnimation();
            focusHelper.clearSelection();
        }
    }

    public final void setGameListener(final ProgressListener gameListener) {
        this.gameListener = gameListener;
    }
}
