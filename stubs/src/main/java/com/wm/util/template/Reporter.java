// Stands in for the integration server host (not product code).
package com.wm.util.template;

import com.wm.data.IData;

/** Fills a text template from a pipeline; compile-only, the stand-in has no template engine. */
public class Reporter {

	public Reporter(String template, String encoding) {
	}

	public byte[] reportIData(IData pipeline) {
		throw new UnsupportedOperationException("the host stand-in has no template engine");
	}
}
