// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server;

import com.wm.lang.flow.FlowRoot;

/** A flow service; compile-only, the stand-in runs no flow services. */
public abstract class FlowSvcImpl extends BaseService {

	public abstract FlowRoot getFlowRoot();
}
