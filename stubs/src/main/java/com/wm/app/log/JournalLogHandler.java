// Stands in for the integration server host (not product code).
package com.wm.app.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The journal's registry of product codes and their facilities. */
public class JournalLogHandler {

	private final Map<String, int[]> productIds = new ConcurrentHashMap<>();

	public Map<String, int[]> getFilterProductIds() {
		return productIds;
	}

	public void addFilterProductId(String product, int[] facilities) {
		productIds.put(product, facilities);
	}
}
