package com.zallador.estd.ebms.client;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.pmode.Leg;

import javax.xml.namespace.QName;

/**
 * This class acts a super class for the different MEPBindings supported by the Gateway.
 * The four MessageExchangePatterns that are supported by the Gateway are
 * 1. OneWayPush
 * 2. OneWayPull
 * 3. TwoWaySync
 * 4. TwoWayPushPull
 */
public abstract class MEPBinding{
	
	String mepBinding;
	Leg leg;
	boolean waitForReply;
	QName operationQName;
	MessageVO messageVO;
	
	/**
	 * Subclass constructors must set operationQName and waitForReply; waitForReply starts false.
	 */
	MEPBinding(Leg leg, MessageVO messageVO){
		this.leg = leg;
		this.messageVO = messageVO;
		this.waitForReply = false;
	}
	
	public QName getOperationQName(){
		// Dereferences operationQName, so it must be set before this is called; TwoWaySync
		// overrides this to allow null.
		EBMSLogger.logDebug("operationQName: "+operationQName.getLocalPart());
		return operationQName;
	}
	
	public boolean waitForReply(){
		EBMSLogger.logDebug("waitForReply: "+waitForReply);
		return waitForReply;
	}

	/**
	 * @return the mepBinding
	 */
	public String getMepBinding() {
		return mepBinding;
	}

	/**
	 * @return the leg
	 */
	public Leg getLeg() {
		return leg;
	}

	/**
	 * @return the messageVO
	 */
	public MessageVO getMessageVO() {
		return messageVO;
	}
}
