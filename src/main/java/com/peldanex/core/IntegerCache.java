/*
 * Boxes ints through a table of 4000 Integer objects built once at class load.
 */
package com.peldanex.core;

final class IntegerCache {
	private static final Integer[] CACHE = new Integer[4000];

	public static Integer box(int value) {
		// Value -2000 maps to slot 0 and 1999 to slot 3999. Values outside that range fall back to
		// Integer.valueOf.
		return value >= -2000 && value <= 1999 ? CACHE[value + 2000]
				: Integer.valueOf(value);
	}

	static {
		for (int i = 0; i < CACHE.length; ++i) {
			CACHE[i] = i - 2000;
		}

	}
}
