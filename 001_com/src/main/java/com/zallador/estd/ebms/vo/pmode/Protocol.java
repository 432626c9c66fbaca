/*
 * Holds a leg's protocol settings, the address and the add-actor-or-role attribute, as plain
 * strings that Leg exposes through getProtocol. Nothing is parsed or checked, and the
 * VirtualObject hooks do no work.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a Pmode leg protocol
 * 
 */
public class Protocol implements VirtualObject
{
	/**
	 *Serial Version UID
	 */
	private static final long serialVersionUID = -2551030261607181658L;
	private String address;
	/**
	 * Kept as a raw string; unlike the settings that offer an is-method, this class does no
	 * boolean conversion.
	 */
	private String addActorOrRoleAttribute;
		
	public String getAddActorOrRoleAttribute()
	{
		return addActorOrRoleAttribute;
	}
	public void setAddActorOrRoleAttribute(String addActorOrRoleAttribute)
	{
		this.addActorOrRoleAttribute = addActorOrRoleAttribute;
	}
	public String getAddress(){
			return address;
		}
	public void setAddress(String address){
			this.address = address;
		}
	@Override
	public boolean errorOccured(String attributeName, Object attributeValue,
			Exception realException) throws VirtualObjectException
	{
		return true;
	}
	@Override
	public void init() throws VirtualObjectException
	{
		
	}
	@Override
	public boolean variableChanged(String variableName, Object oldValue,
			Object newValue) throws VirtualObjectException
	{
		return true;
	}
}
