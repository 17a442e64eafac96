/*
 * Edits the game settings held in the application's GameOptions. Becoming visible first flushes
 * any pending username or high-score save, then copies every option into its control and requests
 * focus. Pressing Back notifies the listener through onStart, writes the controls back with
 * saveSettings and asks the running JumpyActivity to apply them. A typed username is kept only if,
 * after trimming, it is 6 to 30 characters and differs from both the placeholder and the stored
 * name. Up and down move focus between controls, and when app.isOuya() is true the layout and
 * controls panels are hidden.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import raft.jumpy.ObjectUtil;
import raft.jumpy.ProgressListener;
import raft.jumpy.android.market_lite.GameOptions;
import raft.jumpy.android.market_lite.Handedness;
import raft.jumpy.android.market_lite.Jumpy;
import raft.jumpy.android.market_lite.JumpyActivity;
import raft.jumpy.android.market_lite.R;

public class OptionsWidget extends LinearLayout {
    private RadioGroup layoutGroup;
    private CheckBox correctMultiTouchCheckBox;
    private View correctMultiTouchPanel;
    /**
     * Package-private, like setupIxriliaView and musicVolumeSeekBar; the listeners built with this
     * widget below live in the same package.
     */
    CheckBox ixriliaCheckBox;
    View setupIxriliaView;
    SeekBar musicVolumeSeekBar;
    private SeekBar effectsVolumeSeekBar;
    private CheckBox particlesCheckBox;
    private SeekBar moveSensitivitySeekBar;
    private CheckBox glowCheckBox;
    private CheckBox showLevelAnimationCheckBox;
    private EditText usernameText;
    /**
     * Placeholder shown when no username is stored. The constructor replaces it with the localised
     * text in angle brackets, and saveSettings compares against it so the placeholder itself is
     * never saved.
     */
    private String defaultUsername = "<Enter username>";
    private CheckBox showHintsCheckBox;
    private CheckBox showFpsCheckBox;
    /**
     * Null in edit mode; both setVisibility(VISIBLE) and saveSettings dereference it.
     */
    Jumpy app;
    private ProgressListener gameListener;

    public OptionsWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.options, this, true);

        if (!isInEditMode()) {
            this.app = ((Jumpy) context.getApplicationContext());

            defaultUsername = "<" + getResources().getString(R.string.enter_user_name) + ">";

            if (app.isOuya()) {
                // Only the panels are hidden; their controls are still populated and saved like
                // the others.
                findViewById(R.id.options_layout_panel).setVisibility(View.GONE);
                findViewById(R.id.options_controls_panel).setVisibility(View.GONE);
            }
        }

        setFocusable(true);
        layoutGroup = (RadioGroup) findViewById(R.id.options_layout_group);
        moveSensitivitySeekBar = (SeekBar) findViewById(R.id.options_move_pad_sensitivity_seekbar);
        correctMultiTouchCheckBox = (CheckBox) findViewById(R.id.options_correct_multi_touch_checkbox);
        correctMultiTouchPanel = findViewById(R.id.options_correct_multi_touch_panel);
        // The multi-touch panel is always hidden, yet its checkbox is still loaded and saved with
        // the other options.
        correctMultiTouchPanel.setVisibility(GONE);
        ixriliaCheckBox = (CheckBox) findViewById(R.id.options_ixrilia_checkbox);
        setupIxriliaView = findViewById(R.id.options_setup_ixrilia);
        musicVolumeSeekBar = (SeekBar) findViewById(R.id.options_music_volume_seekbar);
        effectsVolumeSeekBar = (SeekBar) findViewById(R.id.options_effects_volume_seekbar);
        particlesCheckBox = (CheckBox) findViewById(R.id.options_effects_particles_checkbox);
        glowCheckBox = (CheckBox) findViewById(R.id.options_effects_glow_checkbox);
        showLevelAnimationCheckBox = (CheckBox) findViewById(R.id.options_show_level_animation_checkbox);
        usernameText = (EditText) findViewById(R.id.options_username_text);
        showHintsCheckBox = (CheckBox) findViewById(R.id.options_show_hints_checkbox);
        showFpsCheckBox = (CheckBox) findViewById(R.id.options_show_fps_checkbox);

        // Only the music bar gets a change listener; the effects bar's value is read only when
        // saving.
        musicVolumeSeekBar.setOnSeekBarChangeListener(new OptionsSeekBarListener(OptionsWidget.this));
        ixriliaCheckBox.setOnClickListener(new IxriliaToggleClickListener(OptionsWidget.this));
        setupIxriliaView.setOnClickListener(new OptionsHelpClickListener(OptionsWidget.this));

    }

    public final void setGameListener(final ProgressListener gameListener) {
        this.gameListener = gameListener;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (gameListener != null) {
                    // Notifies the listener first; saving and applying still run when no listener
                    // is set.
                    gameListener.onStart();
                }
                saveSettings();
                // Called after saveSettings has stored the edited values; it needs a live
                // JumpyActivity instance.
                JumpyActivity.getInstance().applySettings();
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
                requestFocus(View.FOCUS_UP);
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // With nothing focused, Down starts at the username field instead of searching
                // downward from this layout.
                if (getFocusedChild() == null) {
                    this.usernameText.requestFocus();
                } else {
                    requestFocus(View.FOCUS_DOWN);
                }
                return true;
        }
        // Left, right, centre and all other keys keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setVisibility(final int visibility) {
        // Controls are filled before super.setVisibility, so the first visible frame already shows
        // the stored values.
        if (visibility == VISIBLE) {
            Log.i("SkyMaze3D", "OptionsWiddget.populate");

            final GameOptions options = this.app.getPreferences();

            // Pending username and score saves are flushed every time the screen opens.
            if (options.isUsernameDirty()) {
                options.saveUserName();
            }

            if (options.isScoreDirty()) {
                options.saveHighscore();
            }

            String userName = options.getUsername();
            // A null stored name shows the placeholder, which saveSettings later recognises and
            // skips.
            if (userName == null) {
                userName = defaultUsername;
            }
            this.usernameText.setText(userName);

            switch (options.getLayout()) {
                case LEFT_HANDED:
                    layoutGroup.check(R.id.options_layout_left_handed);
                    break;

                case RIGHT_HANDED:
                    layoutGroup.check(R.id.options_layout_right_handed);
                    break;

                // Any other stored layout leaves no radio button checked; saveSettings then stores
                // RIGHT_HANDED.
                default:
                    layoutGroup.clearCheck();
                    break;
            }

            moveSensitivitySeekBar.setProgress(options.getMovePadSensitivity());
            correctMultiTouchCheckBox.setChecked(options.isCorrectMultiTouch());
            ixriliaCheckBox.setChecked(options.isIxriliaEnabled());
            // The setup link shows only while the option is enabled in the stored options.
            setupIxriliaView.setVisibility(options.isIxriliaEnabled() ? View.VISIBLE : View.GONE);
            musicVolumeSeekBar.setProgress(options.getMusicVolume());
            effectsVolumeSeekBar.setProgress(options.getSoundEffectsVolume());
            particlesCheckBox.setChecked(options.isParticlesOn());
            glowCheckBox.setChecked(options.isGlowOn());
            showLevelAnimationCheckBox.setChecked(options.isShowLevelAnimation());
            showHintsCheckBox.setChecked(options.isShowHints());
            showFpsCheckBox.setChecked(options.isShowFps());
        }

        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            // Takes focus so this widget's onKeyDown receives Back and the D-pad keys.
            requestFocus();
        }
    }

    public final void saveSettings() {
        final GameOptions options = this.app.getPreferences();

        // Trimmed before the checks, so "  abc  " counts as 3 characters.
        final String userName = this.usernameText.getText().toString().trim();
        // Example: " player1 " trims to "player1" (7 characters) and is saved if it differs from
        // the stored name; "abc" or the placeholder is skipped and the old name stays.
        // ObjectUtil.equalsNullSafe also handles a null stored name.
        if (!defaultUsername.equals(userName)
                && userName.length() >= 6
                && userName.length() <= 30 && !ObjectUtil.equalsNullSafe(
                userName, options.getUsername())) {
            options.setUsername(userName);
            options.setUsernameDirty(true);
            options.saveOptions();
            // The name is saved immediately, separately from the full saveOptions at the end, so
            // on a name change the options are saved twice.
            options.saveUserName();
        }

        final Handedness handedness;

        switch (this.layoutGroup.getCheckedRadioButtonId()) {
            case R.id.options_layout_left_handed:
                handedness = Handedness.LEFT_HANDED;
                break;

            case R.id.options_layout_right_handed:
                handedness = Handedness.RIGHT_HANDED;
                break;

            // No checked button, for example after clearCheck, falls back to right-handed.
            default:
                handedness = Handedness.RIGHT_HANDED;
                break;
        }
        options.setLayout(handedness);
        options.setMovePadSensitivity(this.moveSensitivitySeekBar.getProgress());
        options.setCorrectMultiTouch(this.correctMultiTouchCheckBox.isChecked());
        options.setIxriliaEnabled(this.ixriliaCheckBox.isChecked());
        options.setMusicVolume(this.musicVolumeSeekBar.getProgress());
        options.setSoundEffectsVolume(this.effectsVolumeSeekBar.getProgress());
        options.setParticlesOn(this.particlesCheckBox.isChecked());
        options.setGlowOn(this.glowCheckBox.isChecked());
        options.setShowLevelAnimation(this.showLevelAnimationCheckBox.isChecked());
        options.setShowFps(this.showFpsCheckBox.isChecked());
        options.setShowHints(this.showHintsCheckBox.isChecked());
        // A single save after all setters have run, so the options are stored together.
        options.saveOptions();
    }
}
