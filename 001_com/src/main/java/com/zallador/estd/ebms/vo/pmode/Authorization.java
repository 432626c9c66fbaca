/*
 * Holds the username and password of one P-Mode party's authorization as plain strings that are
 * set and returned unchanged; the VirtualObject callbacks accept every field error and every
 * change, and init prepares nothing.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a Pmode party authorization
 * 
 */
public class Authorization implements VirtualObject
{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -6630418742285093517L;

	private String username;
	/**
	 * Kept exactly as given, with no encoding or masking in this class.
	 */
	private String password;

	public String getUsername()
	{
		return username;
	}
	public void setUsername(String username)
	{
		this.username = username;
	}
	public String getPassword()
	{
		return password;
	}
	public void setPassword(String password)
	{
		this.password = password;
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
