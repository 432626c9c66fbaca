/*
 * Keeps signature parameters, namely a certificate, a hash function and an algorithm, as three
 * strings with getters, setters and VirtualObject callbacks that do no work.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class Signature implements VirtualObject {
	private static final long serialVersionUID = -36361410794837753L;
	/**
	 * None of these strings is checked or resolved here; a null certificate is stored and returned
	 * unchanged.
	 */
	private String certificate;
	private String hashFunction;
	private String algorithm;

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getHashFunction() {
		return hashFunction;
	}

	public void setHashFunction(String hashFunction) {
		this.hashFunction = hashFunction;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * Returns true for every field and exception.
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
