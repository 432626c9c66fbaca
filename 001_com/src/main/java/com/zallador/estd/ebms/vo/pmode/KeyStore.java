package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a PMode KeyStores
 * 
 */
public class KeyStore implements VirtualObject
{

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -2359334584863748220L;
	/**
	 * The field name starts with a capital letter, which gives the accessor names
	 * getISKeyStoreAlias and setISKeyStoreAlias.
	 */
	private String ISKeyStoreAlias;
	private String keyAlias;
	private String partnerAlias;
	/**
	 * Free text. Nothing here restricts the values of type.
	 */
	private String type;
	
	/**
	 * @return the iSKeyStoreAlias
	 */
	public String getISKeyStoreAlias()
	{
		return ISKeyStoreAlias;
	}
	/**
	 * @param iSKeyStoreAlias the iSKeyStoreAlias to set
	 */
	public void setISKeyStoreAlias(String iSKeyStoreAlias)
	{
		// No "this." is needed here, because the parameter differs from the field in the case of
		// its first letter.
		ISKeyStoreAlias = iSKeyStoreAlias;
	}
	/**
	 * @return the keyAlias
	 */
	public String getKeyAlias()
	{
		return keyAlias;
	}
	/**
	 * @param keyAlias the keyAlias to set
	 */
	public void setKeyAlias(String keyAlias)
	{
		this.keyAlias = keyAlias;
	}
	/**
	 * @return the partnerAlias
	 */
	public String getPartnerAlias()
	{
		return partnerAlias;
	}
	/**
	 * @param partnerAlias the partnerAlias to set
	 */
	public void setPartnerAlias(String partnerAlias)
	{
		this.partnerAlias = partnerAlias;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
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
	public boolean variableChanged(String varibleName, Object oldValue, Object newValue) throws VirtualObjectException
	{
		return true;
	}
}
