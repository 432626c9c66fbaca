// Stands in for the integration server host (not product code).
package com.wm.security.keystore;

import java.io.File;

/** The server's keystore registry; compile-only, the stand-in registers no keystores. */
public class ISKeyStoresHelper {

	private static final ISKeyStoresHelper INSTANCE = new ISKeyStoresHelper();

	public static ISKeyStoresHelper getInstance() {
		return INSTANCE;
	}

	public ISKeyStoreWrapper getKeyStoreWrapper(String configFile) {
		return null;
	}

	public ISKeyStoreWrapper load(File configFile) {
		return null;
	}
}
