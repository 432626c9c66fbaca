// Stands in for the integration server host (not product code).
package com.wm.lang.flow;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;

import java.util.Locale;

/** Run state of a flow service; compile-only, the stand-in runs no flow services. */
public class FlowState {

	public FlowState(FlowRoot root, Namespace ns, IData pipeline) {
	}

	public void setLocale(Locale locale) {
	}

	public void invoke() {
		throw new UnsupportedOperationException("the host stand-in runs no flow services");
	}

	public Exception getError() {
		return null;
	}
}
