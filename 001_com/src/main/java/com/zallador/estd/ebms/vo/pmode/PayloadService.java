/*
 * Carries the PMode-level payload service setting, a single compression type string that PMode
 * exposes through getPayloadService. It performs no validation, and its VirtualObject hooks hold
 * no logic.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class PayloadService implements VirtualObject
{
	/**
	 * SerialVersionUID 
	 */
	private static final long serialVersionUID = 9113265170908204812L;
	
	/**
	 * Stored exactly as given, so null or unrecognised values pass through unchanged to whatever
	 * reads them.
	 */
	private String compressionType;
	
	public String getCompressionType()
	{
		return compressionType;
	}

	public void setCompressionType(String compressionType)
	{
		this.compressionType = compressionType;
	}

	/* (non-Javadoc)
	 * @see com.zallador.estd.ebms.vo.VirtualObject#errorOccured(java.lang.String, java.lang.Object, java.lang.Exception)
	 */
	@Override
	public boolean errorOccured(String attributeName, Object attributeValue, Exception realException) throws VirtualObjectException
	{
		// Returns true for every reported attribute error without inspecting it.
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
		return true;
	}
}
