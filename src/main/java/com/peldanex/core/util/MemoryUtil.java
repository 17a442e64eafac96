package com.peldanex.core.util;

public final class MemoryUtil {

	/** Asks the VM to free what the released scene or textures held. */
	public static void cleanup() {
		// System.gc is only a request, which the VM may ignore.
		System.gc();
	}
}
