/*
 * Carries the business part of one P-Mode leg: service, service type, action, MPC and the property
 * rules, each a name with a required flag. Every field is stored and returned unchanged, and the
 * callbacks accept every field error and change.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a Pmode leg businessInfo
 * 
 */
public class BusinessInfo implements VirtualObject
{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -1824569930482217365L;

	private String service;
	/**
	 * Written to the header as the Service type attribute in the round-trip test.
	 */
	private String serviceType;
	private String action;
	/**
	 * Kept as given, null included. Callers apply the default MPC themselves.
	 */
	private String mpc;
	/**
	 * The caller's array itself is kept and handed back, not a copy, so changes to it show through
	 * getProperties; it stays null until set.
	 */
	private Property[] properties;

	public String getService()
	{
		return service;
	}
	public void setService(String service)
	{
		this.service = service;
	}
	public String getServiceType()
	{
		return serviceType;
	}
	public void setServiceType(String serviceType)
	{
		this.serviceType = serviceType;
	}
	public String getAction()
	{
		return action;
	}
	public void setAction(String action)
	{
		this.action = action;
	}
	public String getMpc()
	{
		return mpc;
	}
	public void setMpc(String mpc)
	{
		this.mpc = mpc;
	}
	public Property[] getProperties()
	{
		return properties;
	}
	public void setProperties(Property[] properties)
	{
		this.properties = properties;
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
