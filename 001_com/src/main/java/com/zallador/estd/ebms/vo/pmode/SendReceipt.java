/*
 * Holds a single reply pattern string with its getter and setter; unlike Receipt, it has no other
 * fields or constants.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class SendReceipt implements VirtualObject {
	private static final long serialVersionUID = -1244418080463580079L;
	private String replyPattern;

	public String getReplyPattern() {
		return replyPattern;
	}

	public void setReplyPattern(String replyPattern) {
		this.replyPattern = replyPattern;
	}

	/**
	 * Returns true for any field or exception; the other two callbacks do no work either.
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
