/*
 * Holds receipt settings as plain strings, read and written through getter and setter pairs, along
 * with the three VirtualObject callbacks, which here do no work of their own.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class Receipt implements VirtualObject {
	private static final long serialVersionUID = -1244418080463580079L;
	/**
	 * The two spellings a caller can compare replyPattern against; the setter does not check its
	 * argument, so any string, or null, is stored as given.
	 */
	public final static String REPLY_PATTERN_CALLBACK = "callback";
	public final static String REPLY_PATTERN_RESPONSE = "response";
	private String sendReceipt;
	private String replyPattern;
	private String nonRepudiation;
	private String replyTo;

	public String getReplyPattern() {
		return replyPattern;
	}

	public void setReplyPattern(String replyPattern) {
		this.replyPattern = replyPattern;
	}

	/**
	 * Returns true for every field, value and exception without looking at its arguments; init and
	 * variableChanged below keep no state either.
	 */
	@Override
	public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
		return true;
	}

	public String getSendReceipt() {
		return sendReceipt;
	}

	public void setSendReceipt(String sendReceipt) {
		this.sendReceipt = sendReceipt;
	}

	public String getNonRepudiation() {
		return nonRepudiation;
	}

	public void setNonRepudiation(String nonRepudiation) {
		this.nonRepudiation = nonRepudiation;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	@Override
	public void init() throws VirtualObjectException {
	}

	@Override
	public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {
		return true;
	}

}
