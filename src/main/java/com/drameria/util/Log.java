package com.drameria.util;

public final class Log {
	private Log() {
	}

	/** Prints a debug line; on Android System.out goes to logcat. */
	public static void p(String s) {
		// No level or tag; every call prints one line.
		System.out.println(s);
	}
}
