// Stands in for the integration server host (not product code).
package com.wm.util;

/** The server journal's level and component registry. */
public class JournalLogger {

	/** Journal level: entries of this severity (0 critical ... 8 trace) or more severe are written; 3 = info. */
	private static final int LEVEL = 3;

	public static int getLevel() {
		return LEVEL;
	}

	public static void registerComponent(String code, String description, String bundleClass) {
	}

	public static void logError(int facility, int minor) {
		System.out.println("[journal." + facility + "." + minor + "] error");
	}
}
