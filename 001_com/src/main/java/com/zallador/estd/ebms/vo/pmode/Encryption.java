package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * VirtualObject for encryption settings. All four values are plain strings, so minimumStrength is
 * not read as a number here.
 */
public class Encryption implements VirtualObject
{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 4316146220282925288L;
	private String certificate;
	private String hashFunction;
	private String algorithm;
	private String minimumStrength;
	
	
	/**
	 * @return the certificate
	 */
	public String getCertificate()
	{
		return certificate;
	}
	/**
	 * @param certificate the certificate to set
	 */
	public void setCertificate(String certificate)
	{
		this.certificate = certificate;
	}
	/**
	 * @return the hashFunction
	 */
	public String getHashFunction()
	{
		return hashFunction;
	}
	/**
	 * @param hashFunction the hashFunction to set
	 */
	public void setHashFunction(String hashFunction)
	{
		this.hashFunction = hashFunction;
	}
	/**
	 * @return the algorithm
	 */
	public String getAlgorithm()
	{
		return algorithm;
	}
	/**
	 * @param algorithm the algorithm to set
	 */
	public void setAlgorithm(String algorithm)
	{
		this.algorithm = algorithm;
	}
	/**
	 * @return the minimumStrength
	 */
	public String getMinimumStrength()
	{
		return minimumStrength;
	}
	/**
	 * @param minimumStrength the minimumStrength to set
	 */
	public void setMinimumStrength(String minimumStrength)
	{
		this.minimumStrength = minimumStrength;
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
	public boolean variableChanged(String variableName, Object oldValue, Object newValue) throws VirtualObjectException
	{
		// Accepts every change. The old and new values are not compared.
		return true;
	}
}
