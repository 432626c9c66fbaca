/*
 * Bundles the X.509 options: nested Sign and Encrypt objects and an algorithm suite name.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class X509 implements VirtualObject {
	private static final long serialVersionUID = 4745604652265999009L;
	private Sign sign;
	private Encrypt encrypt;
	/**
	 * Starts as "Default", so an object whose suite is never set still reports one; calling the
	 * setter with null replaces it with null.
	 */
	private String algorithmSuite = "Default";

	public Sign getSign() {
		return sign;
	}

	public void setSign(Sign sign) {
		this.sign = sign;
	}

	public Encrypt getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(Encrypt encrypt) {
		this.encrypt = encrypt;
	}

	public String getAlgorithmSuite() {
		return algorithmSuite;
	}

	public void setAlgorithmSuite(String algorithmSuite) {
		this.algorithmSuite = algorithmSuite;
	}

	/**
	 * Returns true for any field and exception; init and variableChanged below do no work.
	 */
	@Override
	public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
		return true;
	}

	@Override
	public void init() throws VirtualObjectException {
	}

	@Override
	public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {
		return true;
	}

}
