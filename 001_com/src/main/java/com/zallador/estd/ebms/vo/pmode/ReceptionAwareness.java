/*
 * Groups the reception-awareness settings: an enabled flag kept as text plus nested Retry and
 * DuplicateDetection objects, each reached through its own getter and setter.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class ReceptionAwareness implements VirtualObject {
	private static final long serialVersionUID = 6103581982609657158L;
	private String enabled;
	private Retry retry;
	private DuplicateDetection duplicateDetection;

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public Retry getRetry() {
		return retry;
	}

	public void setRetry(Retry retry) {
		this.retry = retry;
	}

	public DuplicateDetection getDuplicateDetection() {
		return duplicateDetection;
	}

	public void setDuplicateDetection(DuplicateDetection duplicateDetection) {
		this.duplicateDetection = duplicateDetection;
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any letter case, so "TRUE" yields true while
	 * null, "yes" or "1" yield false.
	 */
	public boolean isEnabled() {
		return Boolean.valueOf(enabled);
	}


	/**
	 * Returns true whatever field or exception is passed.
	 */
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
