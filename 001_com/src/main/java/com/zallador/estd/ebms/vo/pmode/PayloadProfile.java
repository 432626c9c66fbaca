/*
 * Holds a payload profile as an array of payload parts and a maximum size kept as an unparsed
 * string. It has no behaviour beyond its accessors, and its VirtualObject hooks return true or do
 * nothing.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a Pmode Payload Profile
 * 
 */
public class PayloadProfile implements VirtualObject
{
	
	/**
	 * The array is stored and returned by reference, so changes made through it show up in this
	 * object.
	 */
	private PayloadPart[] part;
	private String maxSize;
	
	private static final long serialVersionUID = -4715506008221203135L;
	
	public PayloadPart[] getPart()
	{
		return part;
	}
	public void setPart(PayloadPart[] part)
	{
		this.part = part;
	}
	public String getMaxSize()
	{
		return maxSize;
	}
	public void setMaxSize(String maxSize)
	{
		this.maxSize = maxSize;
	}
	@Override
	public boolean errorOccured(String attributeName, Object attributeValue, Exception realException) throws VirtualObjectException
	{
		return true;
	}
	@Override
	public void init() throws VirtualObjectException
	{

	}
	@Override
	public boolean variableChanged(String variableName, Object oldValue, Object newValue) throws VirtualObjectException
	{
		return true;
	}
}
