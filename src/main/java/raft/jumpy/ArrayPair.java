package raft.jumpy;

/**
 * Wrapper for two short arrays.
 * 
 */
public final class ArrayPair {
	/** First array */
	public final short[] first;

	/** Second array */
	public final short[] second;

	/**
	 * Stores both arrays as given without copying.
	 */
	public ArrayPair(final short[] firstLevels, final short[] secondLevels) {
		super();
		this.first = firstLevels;
		this.second = secondLevels;
	}
}
