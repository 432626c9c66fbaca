/*
 * Holds signing options: three flags kept as text, each with a boolean view, and an array of
 * element names.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class Sign implements VirtualObject {
	private static final long serialVersionUID = 4481410716040400527L;

	private String enableSign;
	/**
	 * Stored by reference, and the getter returns the same array, so changes made to that array
	 * show up in this object.
	 */
	private String[] element;
	private String attachments;
	private String signReceiptBody;
	
	public boolean isEnableSign() {
		return Boolean.valueOf(enableSign);
	}

	public String getEnableSign() {
		return enableSign;
	}

	public void setEnableSign(String enableSign) {
		this.enableSign = enableSign;
	}

	public String[] getElement() {
		return element;
	}

	public void setElement(String[] element) {
		this.element = element;
	}

	/**
	 * Reads the attachments field: "true" in any case gives true, and anything else, including
	 * null, gives false.
	 */
	public boolean isEnableAttachments() {
		return Boolean.valueOf(attachments);
	}

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}

	public boolean isSignReceiptBody() {
		return Boolean.valueOf(signReceiptBody);
	}

	public String getSignReceiptBody() {
		return signReceiptBody;
	}

	public void setSignReceiptBody(String signReceiptBody) {
		this.signReceiptBody = signReceiptBody;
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
