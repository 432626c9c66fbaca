/*
 * Holds arrays of user-message and signal-message VOs that VirtualObjectFactory fills and writes
 * through the getter and setter pairs. variableChanged accepts every value, and init adds nothing.
 */
package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class BundledVO implements VirtualObject {

	private static final long serialVersionUID = -7930384557316902514L;
	private UserMessageVO[] userMessageData = null;
	private SignalMessageVO[] signalMessageData = null;

	public  BundledVO() {		
	}
	public  UserMessageVO[] getUserMessageData() {
		return this.userMessageData;
	}
	public  void setUserMessageData(UserMessageVO data[]){
		this.userMessageData = data;	
	}
	public  SignalMessageVO[] getSignalMessageData(){
		return this.signalMessageData;
	}
	public  void setSignalMessageData(SignalMessageVO data[]){
		this.signalMessageData = data;
	}

	/**
	 * Returning false makes the reader stop at the first failing field and return the object with
	 * only the fields set so far.
	 */
	public boolean errorOccured(String name, Object value, Exception e) throws VirtualObjectException {
		return false;
	}

	public void init() throws VirtualObjectException {

	}

	@Override
	public boolean variableChanged(String name, Object originalObject, Object changedObject) throws VirtualObjectException {
		return true;
	}

	
}
