/*
 * Holds a retry count and a period as two unparsed strings, with getters, setters and
 * VirtualObject callbacks that do no work.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class RetryParameters implements VirtualObject {
	private static final long serialVersionUID = 8340480865179134459L;

	/**
	 * Both values stay text here; turning "3" into the number 3, or rejecting non-numeric or null
	 * input, is left to whoever reads them.
	 */
	private String maxRetries;
	private String period;

	public String getMaxRetries() {
		return maxRetries;
	}

	public void setMaxRetries(String maxRetries) {
		this.maxRetries = maxRetries;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	/**
	 * Returns false whatever is passed.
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
