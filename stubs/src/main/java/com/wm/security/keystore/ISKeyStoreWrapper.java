// Stands in for the integration server host (not product code).
package com.wm.security.keystore;

import java.security.KeyStore;

/** A keystore registered with the server; compile-only. */
public abstract class ISKeyStoreWrapper {

	public abstract Object getPassword();

	public abstract Config getConfig();

	public abstract Object lookupAliasPassword(String alias);

	public abstract KeyStore getKeyStore();

	/** Where the keystore is. */
	public abstract static class Config {

		public abstract String getLocation();
	}
}
