// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server;

/** The server's users; the stand-in knows every name. */
public class UserManager {

	public static User getUser(String name) {
		return new User();
	}
}
