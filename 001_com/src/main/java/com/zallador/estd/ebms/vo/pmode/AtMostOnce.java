/*
 * Holds the contract string of an at-most-once reliability setting as a plain value object; the
 * VirtualObject hooks hold no logic, with errorOccured and variableChanged returning true and init
 * doing nothing.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class AtMostOnce implements VirtualObject
{
	private static final long serialVersionUID = -7296465646308664570L;
	private String contract;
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
	 * Returns true for every reported attribute error without looking at the attribute, value or
	 * exception.
	 */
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
