package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a Pmode leg reliability Atleastonce is true (AtLeastOnce element)
 * 
 */
public class AtLeastOnce implements VirtualObject
{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 3262401351350291471L;
	
	/**
	 * All five settings are kept as the raw strings read into this object. None is parsed or
	 * checked here, so ackOnDelivery may hold any text, or null.
	 */
	private String contract;
	private String acksTo;
	private String ackResponse;
	private String replyPattern;
	private String ackOnDelivery;
	/**
	 * @return the contract
	 */
	public String getContract()
	{
		return contract;
	}
	/**
	 * @param contract the contract to set
	 */
	public void setContract(String contract)
	{
		this.contract = contract;
	}
	/**
	 * @return the acksTo
	 */
	public String getAcksTo()
	{
		return acksTo;
	}
	/**
	 * @param acksTo the acksTo to set
	 */
	public void setAcksTo(String acksTo)
	{
		this.acksTo = acksTo;
	}
	/**
	 * @return the ackResponse
	 */
	public String getAckResponse()
	{
		return ackResponse;
	}
	/**
	 * @param ackResponse the ackResponse to set
	 */
	public void setAckResponse(String ackResponse)
	{
		this.ackResponse = ackResponse;
	}
	/**
	 * @return the replyPattern
	 */
	public String getReplyPattern()
	{
		return replyPattern;
	}
	/**
	 * @param replyPattern the replyPattern to set
	 */
	public void setReplyPattern(String replyPattern)
	{
		this.replyPattern = replyPattern;
	}
	/**
	 * @return the ackOnDelivery
	 */
	public String getAckOnDelivery()
	{
		return ackOnDelivery;
	}
	/**
	 * @param ackOnDelivery the ackOnDelivery to set
	 */
	public void setAckOnDelivery(String ackOnDelivery)
	{
		this.ackOnDelivery = ackOnDelivery;
	}
	/* (non-Javadoc)
	 * @see com.zallador.estd.ebms.vo.VirtualObject#errorOccured(java.lang.String, java.lang.Object, java.lang.Exception)
	 */
	@Override
	public boolean errorOccured(String attributeName, Object attributeValue, Exception realException) throws VirtualObjectException
	{
		// Returns true for every attribute, value and exception, without inspecting them.
		return true;
	}
	/* (non-Javadoc)
	 * @see com.zallador.estd.ebms.vo.VirtualObject#init()
	 */
	@Override
	public void init() throws VirtualObjectException
	{
		
	}
	/* (non-Javadoc)
	 * @see com.zallador.estd.ebms.vo.VirtualObject#variableChanged(java.lang.String, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean variableChanged(String variableName, Object oldValue, Object newValue) throws VirtualObjectException
	{
		// Accepts every change. The old and new values are not compared.
		return true;
	}
}
