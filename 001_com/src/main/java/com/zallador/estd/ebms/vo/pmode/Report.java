/*
 * Stores error-reporting settings as six strings naming where sender and receiver errors go and
 * which parties are notified. Each one is exposed both as a public field and through a getter and
 * setter.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class Report implements VirtualObject {
	private static final long serialVersionUID = -512437179490657755L;

	/**
	 * Because these fields are public, they can be changed directly, bypassing the setters; both
	 * paths read and write the same single value.
	 */
	public String senderErrorsTo;
	public String receiverErrorsTo;
	public String asResponse;
	public String processErrorNotifyConsumer;
	public String processErrorNotifyProducer;
	public String deliveryFailuresNotifyProducer;
	
	public String getSenderErrorsTo() {
		return senderErrorsTo;
	}


	public void setSenderErrorsTo(String senderErrorsTo) {
		this.senderErrorsTo = senderErrorsTo;
	}


	public String getReceiverErrorsTo() {
		return receiverErrorsTo;
	}


	public void setReceiverErrorsTo(String receiverErrorsTo) {
		this.receiverErrorsTo = receiverErrorsTo;
	}


	public String getAsResponse() {
		return asResponse;
	}


	public void setAsResponse(String asResponse) {
		this.asResponse = asResponse;
	}


	public String getProcessErrorNotifyConsumer() {
		return processErrorNotifyConsumer;
	}


	public void setProcessErrorNotifyConsumer(String processErrorNotifyConsumer) {
		this.processErrorNotifyConsumer = processErrorNotifyConsumer;
	}


	public String getProcessErrorNotifyProducer() {
		return processErrorNotifyProducer;
	}


	public void setProcessErrorNotifyProducer(String processErrorNotifyProducer) {
		this.processErrorNotifyProducer = processErrorNotifyProducer;
	}


	public String getDeliveryFailuresNotifyProducer() {
		return deliveryFailuresNotifyProducer;
	}


	public void setDeliveryFailuresNotifyProducer(
			String deliveryFailuresNotifyProducer) {
		this.deliveryFailuresNotifyProducer = deliveryFailuresNotifyProducer;
	}


	/**
	 * Unlike Receipt, Security or Sign, this returns false for every field and exception, so
	 * Report answers the opposite way for the same error.
	 */
	@Override
	public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
		return false;
	}

	@Override
	public void init() throws VirtualObjectException {
	}

	/**
	 * Returns true for every change; init above has no body, so the object needs no setup after
	 * construction.
	 */
	@Override
	public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {
		return true;
	}

}
