package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * This class is for internal Encrypt message property Value Object.
 * {@link PMode} legs carry a {@link Security} configuration, and the Encrypt
 * settings of it are represented by this class.
 * <br>
 * 
 * 
 */
public class Encrypt implements VirtualObject
{
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = -3494828420708395851L;
	private String enableEncrypt;
	private String[] element;
	private String attachments;
	/**
	 * Gets the enable encrypt property.
	 * @return enable encrypt property value
	 */
	public String getEnableEncrypt()
	{
		return enableEncrypt;
	}

	/**
	 * Get's the boolean value of <b>enable encrypt</b> property.
	 * @return whether to encrypt message or not.
	 */
	public boolean isEnableEncrypt()
	{
		// Only "true" in any letter case enables encryption. Null, "" or "yes" give false.
		return Boolean.valueOf(enableEncrypt);
	}

	/**
	 * Sets the enable encrypt property.
	 * @param enableEncrypt is the enable encrypt property value
	 */
	public void setEnableEncrypt(String enableEncrypt)
	{
		this.enableEncrypt = enableEncrypt;
	}

	/**
	 * Get's the encrypt elements.
	 * @return encrypt elements.
	 */
	public String[] getElement()
	{
		return element;
	}

	/**
	 * Set's the encrypt elements.
	 * @param element encrypt elements.
	 */
	public void setElement(String[] element)
	{
		// The array is kept by reference, not copied, and null is stored as given.
		this.element = element;
	}
	
	/**
	 * 
	 * @return Boolean true/false, true if sender also wants to encrypt attachments
	 */
	public boolean isEnableAttachments()
	{
		// Same rule as isEnableEncrypt: "TRUE" gives true, while null or "on" give false.
		return (Boolean.valueOf(this.attachments));
	}
	
	public String getAttachments()
	{
		return this.attachments;
	}
	
	public void setAttachments(String attachments)
	{
		this.attachments = attachments;
	}
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.estd.ebms.vo.VirtualObject#errorOccured(java.lang.String, java.lang.Object, java.lang.Exception)
	 */
	@Override
	public boolean errorOccured(String attributeName, Object attributeValue, Exception realException) throws VirtualObjectException
	{
		return true;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.estd.ebms.vo.VirtualObject#init()
	 */
	@Override
	public void init() throws VirtualObjectException
	{
		// no code
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.estd.ebms.vo.VirtualObject#variableChanged
	 *      (java.lang.String, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean variableChanged(String name, Object oldValue, Object newValue) throws VirtualObjectException
	{
		return true;
	}
	
}
