// Stands in for the integration server host (not product code).
package com.wm.util;

/** Server configuration: the stand-in reads system properties. */
public class Config {

	public static String getProperty(String deflt, String key) {
		return System.getProperty(key, deflt);
	}
}
