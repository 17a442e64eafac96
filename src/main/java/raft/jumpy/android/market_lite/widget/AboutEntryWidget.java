/*
 * Builds one entry of the about screen from XML attributes. It inflates a layout holding name, job
 * and link text views and shows each view only when its attribute is set. When a url is given, the
 * link text opens it and the whole entry gets its own click listener, built with the link view.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import raft.jumpy.android.market_lite.R;
import raft.jumpy.android.market_lite.StyleableIds;

public class AboutEntryWidget extends LinearLayout {
	public AboutEntryWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.about_entry, this, true);
		TextView nameView = (TextView)findViewById(R.id.about_entry_name);
		TextView jobView = (TextView)findViewById(R.id.about_entry_job);
		TextView urlView = (TextView)findViewById(R.id.about_entry_url);
		// Attribute indices are positions in StyleableIds.aboutEntryWidget: 0 job, 1 name, 2 url,
		// 3 caption. Reordering that array silently swaps these fields.
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, StyleableIds.aboutEntryWidget);
		// The finally block recycles the TypedArray on every path, including when a view call
		// throws.
		try {
			String name = attributes.getString(1);
			nameView.setVisibility(name == null ? GONE : VISIBLE);
			if (name != null) {
				nameView.setText(name);
			}
			String job = attributes.getString(0);
			jobView.setVisibility(job == null ? GONE : VISIBLE);
			if (job != null) {
				jobView.setText(job);
			}
			String url = attributes.getString(2);
			urlView.setVisibility(url == null ? GONE : VISIBLE);
			if (url != null) {
				String caption = attributes.getString(3);
				// A caption, if present, is shown in place of the raw url, but the listener below
				// still opens the url itself.
				urlView.setText(caption == null ? url : caption);
				urlView.setOnClickListener(new UrlOpenClickListener(this, url));
				// Installed only when a url exists, so entries without a link stay unclickable.
				setOnClickListener(new AboutEntryButtonClickListener(this, urlView));
			}
		} finally {
			attributes.recycle();
		}
	}
}
