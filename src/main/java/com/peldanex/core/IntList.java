/*
 * Keeps a growable list of primitive ints, so values are stored without boxing. add writes into
 * the backing array and grows it when full, size reports the number of values added, and get reads
 * them back by index.
 */
package com.peldanex.core;

public final class IntList {
	private int[] data = new int[10];
	private int count = 0;

	public final void add(int value) {
		// When the array is full it grows by min(32768, count): 10 becomes 20, then 40, and so on.
		// Once count passes 32768, each growth adds only 32768 slots.
		if (this.count >= this.data.length) {
			int[] grown = new int[this.count
					+ Math.min(32768, this.count)];
			System.arraycopy(this.data, 0, grown, 0, this.count);
			this.data = grown;
		}

		this.data[this.count] = value;
		++this.count;
	}

	public final int get(int index) {
		// Only the count is checked, so spare slots past the last added value are never returned.
		if (index >= this.count) {
			throw new ArrayIndexOutOfBoundsException(index);
		} else {
			return this.data[index];
		}
	}

	public final int size() {
		return this.count;
	}
}
