/*
 * Holds a share toggle button and two social buttons inside a frame; the constructor wires all
 * three to listener classes built with this widget. The two static helpers open a profile page in
 * the matching installed app when getPackageInfo finds that app, and otherwise open a web page.
 * hideButtons cancels any pending hide or show runnable on the view's handler and makes the frame
 * and both buttons invisible. It does this under lock, resetting the animating flag; that flag,
 * the lock and the runnables are package-visible.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import raft.jumpy.android.market_lite.R;

public class ShareWidget extends LinearLayout {
    final View buttonsFrame;
    final View buttonsContainer;
    final View facebookButton;
    final View twitterButton;
    Animation animation;
    /**
     * Package-private; reset under lock in hideButtons.
     */
    boolean animating = false;
    final Object lock = new Object();
    final Runnable hideRunnable = new ShareHideRunnable(this);
    final Runnable showRunnable = new ShareClearAnimationRunnable(this);

    // opens the page in the Facebook app if installed, else in the browser
    static void openFacebookPage(final Context context) {
        try {
            // getPackageInfo throws when the package is absent, which lands in the catch; a
            // failing startActivity inside the try also falls back to the web page.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://profile/100000000000000")));
        } catch (Exception e) {
            // This fallback call is outside any try, so a failure here propagates to the caller.
            context.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("https://www.facebook.com/ExampleGame")));
        }
    }

    // opens the profile in the Twitter app if installed, else in the browser
    static void openTwitterPage(final Context context) {
        try {
            // Same pattern as openFacebookPage: the app link when the package is found, the web
            // page otherwise.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            context.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("twitter://user?screen_name=ExampleGame")));
        } catch (Exception e) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/ExampleGame")));
        }
    }

    public ShareWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.share_widget, this, true);
        buttonsContainer = findViewById(R.id.buttons_container);
        buttonsFrame = findViewById(R.id.buttons_frame);
        facebookButton = findViewById(R.id.facebook_button);
        twitterButton = findViewById(R.id.twitter_button);
        findViewById(R.id.share_button).setOnClickListener(new ShareToggleClickListener(this));
        facebookButton.setOnClickListener(new ShareAppClickListener(this));
        // Both social buttons get listeners constructed with this widget, the same way as the
        // toggle.
        twitterButton.setOnClickListener(new ShareRateClickListener(this));
    }

    public final void hideButtons() {
        synchronized (lock) {
            // getHandler() is null until the view is attached to a window, so this must be called
            // only on an attached widget.
            getHandler().removeCallbacks(hideRunnable);
            getHandler().removeCallbacks(showRunnable);
            // INVISIBLE keeps the views' space, so the surrounding layout does not shift.
            buttonsFrame.setVisibility(View.INVISIBLE);
            facebookButton.setVisibility(View.INVISIBLE);
            twitterButton.setVisibility(View.INVISIBLE);
            // Reset under the same lock that guards the visibility changes above.
            animating = false;
        }
    }
}
