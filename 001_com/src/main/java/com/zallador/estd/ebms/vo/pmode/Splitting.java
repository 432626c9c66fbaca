/*
 * Holds splitting settings as text: an enabled flag with a boolean view, a fragment size and a
 * join interval.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class Splitting implements VirtualObject {
	private static final long serialVersionUID = -8416710846473337024L;
	/**
	 * Package access lets code in the same package set these directly, skipping the setters.
	 */
	String enabled;
	/**
	 * Kept as text with no parsing, so "abc" is stored as readily as "1024".
	 */
	String fragmentSize;
	String joinInterval;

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

	/**
	 * Only "true" ignoring case gives true; an unset flag reads as false.
	 */
	public boolean isEnabled() {
		return Boolean.valueOf(enabled);
	}
	
	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getFragmentSize() {
		return fragmentSize;
	}

	public void setFragmentSize(String fragmentSize) {
		this.fragmentSize = fragmentSize;
	}

	public String getJoinInterval() {
		return joinInterval;
	}

	public void setJoinInterval(String joinInterval) {
		this.joinInterval = joinInterval;
	}
}
