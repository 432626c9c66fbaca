/*
 * Gathers security settings: string flags for enabling security and timestamps, a policy file
 * path, an authorization value, and nested X509, UsernameToken and Receipt objects. Each string
 * flag has a matching is-method that turns the text into a boolean.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class Security implements VirtualObject {


	private static final long serialVersionUID = 5577277823416015759L;
	private String enableSecurity;
	private String includeTimeStamp;
	private X509 x509;
	private UsernameToken usernameToken;
	/**
	 * Stored as given; no file is opened or checked here.
	 */
	private String policyFile;
	private String pmodeAuthorize;
	private Receipt receipt;
	
	/**
	 * Boolean.valueOf maps only "true" in any case to true, so an unset field gives false and
	 * security reads as off.
	 */
	public boolean isEnableSecurity() {
		return Boolean.valueOf(enableSecurity);
	}

	public String getEnableSecurity() {
		return enableSecurity;
	}

	public void setEnableSecurity(String enableSecurity) {
		this.enableSecurity = enableSecurity;
	}

	public X509 getX509() {
		return x509;
	}

	public void setX509(X509 x509) {
		this.x509 = x509;
	}

	public UsernameToken getUsernameToken() {
		return usernameToken;
	}

	public void setUsernameToken(UsernameToken usernameToken) {
		this.usernameToken = usernameToken;
	}

	public String getPolicyFile() {
		return policyFile;
	}

	public void setPolicyFile(String policyFile) {
		this.policyFile = policyFile;
	}

	public String getPmodeAuthorize() {
		return pmodeAuthorize;
	}

	public void setPmodeAuthorize(String pmodeAuthorize) {
		this.pmodeAuthorize = pmodeAuthorize;
	}

	public Receipt getReceipt() {
		return receipt;
	}

	public void setReceipt(Receipt receipt) {
		this.receipt = receipt;
	}

	/**
	 * Returns true for every field and exception; init and variableChanged below do no work.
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

	/**
	 * Uses the same conversion as isEnableSecurity: "True" yields true, while null or "false"
	 * yield false.
	 */
	public boolean isIncludeTimeStamp() {
		return Boolean.valueOf(includeTimeStamp);
	}

	public String getIncludeTimeStamp() {
		return includeTimeStamp;
	}

	public void setIncludeTimeStamp(String includeTimeStamp) {
		this.includeTimeStamp = includeTimeStamp;
	}
	
}
