/*
 * Stand-in for the AdMob ads library (an ad service, not served by any registry): the ad view is
 * an empty view group and ad requests load nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The banner view. */
public class AdView extends RelativeLayout {

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Loads an ad for the request; there is none to load. */
    public void a(d request) {
    }

    /** Releases the view. */
    public void a() {
        removeAllViews();
    }
}
