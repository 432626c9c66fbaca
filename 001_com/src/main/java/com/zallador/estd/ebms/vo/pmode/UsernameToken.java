/*
 * Holds username-token credentials and a hash-password flag; the flag can be set from either a
 * string or a boolean and read back either way.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class UsernameToken implements VirtualObject {
	private static final long serialVersionUID = 1756340693629428122L;
	private String username;
	private String password;
	private String hashpassword;
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * Only "true" in any case gives true; null or other text gives false.
	 */
	public boolean isHashpasswordEnabled() {
		return Boolean.valueOf(hashpassword);
	}
	public String getHashpassword() {
		return hashpassword;
	}
	public void setHashpassword(String hashpassword) {
		this.hashpassword = hashpassword;
	}
	/**
	 * Stores the boolean as text, so true becomes "true"; isHashpasswordEnabled then reads it back
	 * as true, while getHashpassword returns the string.
	 */
	public void setHashpassword(boolean hashpassword) {
		this.hashpassword = String.valueOf(hashpassword);
	}

	@Override
	public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
		return true;
	}

	@Override
	public void init() throws VirtualObjectException {
	}

	@Override
	public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {
		return true;
	}

}
