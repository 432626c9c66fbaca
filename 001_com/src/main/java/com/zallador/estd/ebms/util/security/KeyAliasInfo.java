/*
 * Carries three strings needed to open a key store and a key in it: the store password, the store
 * file location and the password of a key alias. All start null, the constructor sets them, and
 * each can be replaced on its own later.
 */
package com.zallador.estd.ebms.util.security;

public class KeyAliasInfo {
	/**
	 * class has key alias and password related information
	 */
	private String keyStorePwd = null;
	private String keyStoreFileLocation = null;
	private String keyAliasPwd = null;
	
	
	/**
	 * Arguments are stored exactly as given, with no null or empty checks.
	 */
	public KeyAliasInfo(String keyStorePwd, String keyStoreFileLocation, String keyAliasPwd) {
		this.keyStorePwd = keyStorePwd;
		this.keyStoreFileLocation = keyStoreFileLocation;
		this.keyAliasPwd = keyAliasPwd;
	}
	
	public String getKeyAliasPwd() {
		return keyAliasPwd;
	}
	
	public void setKeyAliasPwd(String keyAliasPwd) {
		this.keyAliasPwd = keyAliasPwd;
	}
	
	public String getKeyStorePwd() {
		return keyStorePwd;
	}
	
	public void setKeyStorePwd(String keyStorePwd) {
		this.keyStorePwd = keyStorePwd;
	}
	
	public String getKeyStoreFileLocation() {
		return keyStoreFileLocation;
	}
	
	public void setKeyStoreFileLocation(String keyStoreFileLocation) {
		this.keyStoreFileLocation = keyStoreFileLocation;
	}
}
