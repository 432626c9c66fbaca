/*
 * Carries a leg's duplicate detection settings (enabled, check window and maximum size) as raw
 * strings, with no parsing or range checks. Only isEnabled turns a value into a boolean, and the
 * VirtualObject hooks do no work.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a Pmode leg reliability DuplicateDetection
 * 
 */
public class DuplicateDetection implements VirtualObject
{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 4231572182880602749L;
	
	/**
	 * These fields are package-private, so other classes in this package can read and write them
	 * without going through the accessors.
	 */
	String enabled;
	String checkWindow;
	String maxSize;
	
	@Override
	public boolean errorOccured(String attributeName, Object attributeValue, Exception realException) throws VirtualObjectException
	{
		return true;
	}
	@Override
	public void init() throws VirtualObjectException
	{
	}
	public String getEnabled()
	{
		return enabled;
	}
	public void setEnabled(String enabled)
	{
		this.enabled = enabled;
	}
	public String getCheckWindow()
	{
		return checkWindow;
	}
	public void setCheckWindow(String checkWindow)
	{
		this.checkWindow = checkWindow;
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
	public boolean variableChanged(String variableName, Object oldValue, Object newValue) throws VirtualObjectException
	{
		return true;
	}
	
	/**
	 * Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true while "yes"
	 * or null give false.
	 */
	public boolean isEnabled()
	{
		return Boolean.valueOf(enabled);
	}
		
}
