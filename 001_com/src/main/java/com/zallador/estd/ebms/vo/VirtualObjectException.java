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

	public VirtualObjectException(int minor, int major, Object args[],Throwable th) {
		super(EBMSLogger.serverFormat(minor, major, args), th);
		// The code is the component code, minor and major joined by dots; minor 0 and major 3019
		// give AS4CompCode + ".0.3019".
		this.resourceBundleKey = EBMSLogger.AS4CompCode + "." + minor + "." + major;
		this.description = super.getMessage();
	}

	/**
	 * Wrapping another exception leaves the code and the description null.
	 */
	public VirtualObjectException(Throwable th) {
		super(th);
	}
	
	public VirtualObjectException(int minor, int major, Object args[]) {
		super(EBMSLogger.serverFormat(minor, major, args));
		this.resourceBundleKey = EBMSLogger.AS4CompCode + "."  + minor + "."
				+ major;
		this.description = super.getMessage();
	}

	public VirtualObjectException(int minor, int major) {
		super(EBMSLogger.serverFormat(minor, major, null));
		this.resourceBundleKey = EBMSLogger.AS4CompCode + "." + minor + "."
				+ major;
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
