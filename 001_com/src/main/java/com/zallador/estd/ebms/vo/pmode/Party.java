package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a Pmode initiator or responder
 * 
 */
public class Party implements VirtualObject
{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 3349120776245113420L;

	/**
	 * id and type are the TN external ID value and type of the partner, role is the ebMS role.
	 */
	private String id;
	private String type;
	private String role;
	/**
	 * May stay null when the P-Mode has no authorization for this party.
	 */
	private Authorization authorization;

	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getRole()
	{
		return role;
	}
	public void setRole(String role)
	{
		this.role = role;
	}
	public Authorization getAuthorization()
	{
		return authorization;
	}
	public void setAuthorization(Authorization authorization)
	{
		this.authorization = authorization;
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
