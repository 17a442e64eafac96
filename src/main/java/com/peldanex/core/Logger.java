package com.peldanex.core;

/**
 * The engine's log: errors and warnings go to stderr, messages to stdout, each with the time since
 * init().
 */
public final class Logger {

	/**
	 * This is set at class load, so times logged before init() count from then.
	 */
	private static long start = System.currentTimeMillis();

	private static final String[] LEVELS = { "ERROR", "WARNING", "MESSAGE" };

	public static void init() {
		start = System.currentTimeMillis();
	}

	public static void log(String message) {
		log(message, 2);
	}

	/**
	 * @param level 0 error, 1 warning, 2 message
	 */
	public static void log(String message, int level) {
		// Only the label is clamped: level -3 prints ERROR and 5 prints MESSAGE.
		String line = "[" + (System.currentTimeMillis() - start) + "] " + LEVELS[Math.min(Math.max(level, 0), 2)]
				+ ": " + message;
		// Every level below 2 goes to stderr; 2 and above go to stdout.
		if (level < 2) {
			System.err.println(line);
		} else {
			System.out.println(line);
		}
	}
}
