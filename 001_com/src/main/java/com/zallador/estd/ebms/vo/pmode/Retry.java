/*
 * Holds retry settings: an enabled flag stored as text and a nested RetryParameters object
 * carrying the count and period.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class Retry implements VirtualObject {

	private final static long serialVersionUID = -3145961545588037257L;
	private String enabled;
	private RetryParameters retryParameters;

	public String getEnabled() {
		return enabled;
	}

	public RetryParameters getRetryParameters() {
		return retryParameters;
	}

	public void setRetryParameters(RetryParameters retryParameters) {
		this.retryParameters = retryParameters;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	/**
	 * True only when enabled equals "true" ignoring case; a null or unset value reads as false, so
	 * retry is off until the flag is set.
	 */
	public boolean isEnabled() {
		return Boolean.valueOf(enabled);
	}

	/**
	 * Returns false for any field or exception, as RetryParameters does.
	 */
	@Override
	public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
		return false;
	}

	@Override
	public void init() throws VirtualObjectException {
	}

	@Override
	public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {
		return true;
	}
}
