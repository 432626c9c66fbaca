/*
 * A P-Mode payload profile part that holds no fields: it only fulfils the VirtualObject contract,
 * accepting every field error and every variable change, while init does nothing, so there is
 * nothing to read back from an instance.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a Pmode payload profile part
 * 
 */
public class PayloadPart implements VirtualObject
{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -2980364417563118922L;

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
