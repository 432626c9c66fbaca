// Stands in for the integration server host (not product code).
package com.wm.util;

import java.nio.charset.StandardCharsets;

/** String helpers of the server. */
public class Strings {

	public static String getStringUTF8(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
