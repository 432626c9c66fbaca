// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.BaseService;
import com.wm.lang.ns.NSName;

/** The service namespace; compile-only, it holds no services (they run through Service.doInvoke). */
public class Namespace {

	private static final Namespace CURRENT = new Namespace();

	public static Namespace current() {
		return CURRENT;
	}

	public static BaseService getService(NSName name) {
		return null;
	}
}
