/*
 * On click, opens the stored url with an ACTION_VIEW intent from the about entry widget's context,
 * letting the system pick the app; if none can handle it, startActivity throws
 * ActivityNotFoundException.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UrlOpenClickListener implements View.OnClickListener {
	final AboutEntryWidget widget;
	final String url;
	
	UrlOpenClickListener(AboutEntryWidget widget, String url) {
		this.widget = widget;
		this.url = url;
	}

	@Override
	public final void onClick(View view) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		widget.getContext().startActivity(intent);
	}
}
