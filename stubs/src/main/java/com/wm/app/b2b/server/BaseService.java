// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server;

import com.wm.data.IData;

/** A service of the namespace; compile-only, services run through {@link Service#doInvoke}. */
public abstract class BaseService {

	public abstract IData baseInvoke(IData pipeline) throws Exception;
}
