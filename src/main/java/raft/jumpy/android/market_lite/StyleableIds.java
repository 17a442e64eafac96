package raft.jumpy.android.market_lite;

/**
 * Fixed resource id arrays; their order must match whatever reads them by index.
 */
public final class StyleableIds {

	public final static int[] styleableIdsFirst = new int[] {
			2130771972,
			2130771973,
			2130771974,
			2130771975 };
	public final static int[] styleableIdsSecond = new int[] {
			2130771968,
			2130771969,
			2130771970,
			2130771971 };

}
