// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server;

/** Access to the server log (standard output). */
public class ServerAPI {

	public static void logError(Throwable t) {
		t.printStackTrace(System.out);
	}
}
