package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of the ErrorHandling configuration of a PMode leg 
 * 
 */
public class ErrorHandling implements VirtualObject
{
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 2935923686404805358L;
	/**
	 * May be null when no report was set. getReport returns it without a default.
	 */
	private Report report;
	/**
	 * @return the report
	 */
	public Report getReport()
	{
		return report;
	}
	/**
	 * @param report the report to set
	 */
	public void setReport(Report report)
	{
		this.report = report;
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
	public boolean variableChanged(String variablename, Object oldValue, Object newValue) throws VirtualObjectException
	{
		// Accepts every change without comparing values.
		return true;
	}
}
