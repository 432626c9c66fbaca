package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a Pmode leg reliability InOrder setting
 * 
 */
public class InOrder implements VirtualObject
{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -985656743841504035L;
	
	/**
	 * The only setting is the contract string. All callbacks accept every input.
	 */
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
