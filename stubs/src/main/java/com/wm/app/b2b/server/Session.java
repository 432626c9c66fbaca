// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server;

import java.util.Locale;

/** A client session; it carries no locale in the stand-in. */
public class Session {

	public Session(String name) {
	}

	public Locale getLocale() {
		return null;
	}
}
