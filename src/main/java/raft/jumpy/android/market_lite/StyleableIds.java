/*
 * Attribute id arrays; when passed to obtainStyledAttributes, TypedArray indexes follow this
 * order, e.g. fontTextView index 1 is strokeWidth.
 */
package raft.jumpy.android.market_lite;

public final class StyleableIds {

	public final static int[] aboutEntryWidget = new int[] {
			R.attr.job,
			R.attr.personName,
			R.attr.url,
			R.attr.caption };
	public final static int[] fontTextView = new int[] {
			R.attr.font,
			R.attr.strokeWidth,
			R.attr.strokeColor,
			R.attr.textEffect };

}
