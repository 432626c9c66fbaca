package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a Pmode businessInfo property
 * 
 */
public class Property implements VirtualObject
{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 7719026384712950641L;

	private String name;
	/**
	 * Kept as text; "true" means the property must be present in the inbound message.
	 */
	private String required;

	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getRequired()
	{
		return required;
	}
	public void setRequired(String required)
	{
		this.required = required;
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
