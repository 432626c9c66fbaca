package com.zallador.estd.ebms.vo;

import com.zallador.estd.ebms.logging.EBMSLogger;

/**
 * 
 * This is the exception object raised by VO framework for almost all cases.
 */
public class VirtualObjectException extends Exception {

	static final long serialVersionUID = -3387516993124229948L;
	private String resourceBundleKey = null;
	private String description = null;

	public VirtualObjectException(int facilityCode, int minor, Object args[],Throwable th) {
		super(EBMSLogger.serverFormat(facilityCode, minor, args), th);
		// The code is the component code, facility code and minor joined by dots; facility 0 and
		// minor 3019 give AS4CompCode + ".0.3019".
		this.resourceBundleKey = EBMSLogger.AS4CompCode + "." + facilityCode + "." + minor;
		this.description = super.getMessage();
	}

	/**
	 * Wrapping another exception leaves the code and the description null.
	 */
	public VirtualObjectException(Throwable th) {
		super(th);
	}
	
	public VirtualObjectException(int facilityCode, int minor, Object args[]) {
		super(EBMSLogger.serverFormat(facilityCode, minor, args));
		this.resourceBundleKey = EBMSLogger.AS4CompCode + "."  + facilityCode + "."
				+ minor;
		this.description = super.getMessage();
	}

	public VirtualObjectException(int facilityCode, int minor) {
		super(EBMSLogger.serverFormat(facilityCode, minor, null));
		this.resourceBundleKey = EBMSLogger.AS4CompCode + "." + facilityCode + "."
				+ minor;
		this.description = super.getMessage();
	}

	public String getCode() {
		return this.resourceBundleKey;
	}
	public String getDescription() {
		return this.description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
