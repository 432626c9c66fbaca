/*
 * Checked exception for P-Mode failures that keeps a facility key, derived from a facility code
 * and minor number, plus a separate description. Numeric constructors format the message through
 * EBMSLogger.serverFormat, optionally with an extra string, and build the key as AS4CompCode +
 * ".000" + facilityCode + "." + minor. EBMSException reads this key when wrapping.
 */
package com.zallador.estd.ebms.exception;

import com.zallador.estd.ebms.logging.EBMSLogger;

public class PModeException extends Exception {
	static final long serialVersionUID = -3387516993124229948L;
	
	private String facilityKey;
	private String description;
	
	public PModeException(int facilityCode,int minor,Object [] arguments){
		super(EBMSLogger.serverFormat(facilityCode,minor,arguments));
		description = super.getMessage();
		facilityKey = EBMSLogger.AS4CompCode+".000"+facilityCode+"."+minor;		
	}
	
	public PModeException(int facilityCode,int minor,Object [] arguments,Throwable ex){
		super(EBMSLogger.serverFormat(facilityCode,minor,arguments),ex);
		// The cause must be non-null because its message is read here; message X and cause message
		// Y give "X   Details : Y".
		description = super.getMessage()+"   Details : "+ex.getMessage();
		facilityKey = EBMSLogger.AS4CompCode+".000"+facilityCode+"."+minor;	
	}
	public PModeException(String str,int facilityCode,int minor,Object [] arguments){
		super(EBMSLogger.serverFormat(facilityCode,minor,str,arguments));
		description = super.getMessage();
		facilityKey = EBMSLogger.AS4CompCode+".000"+facilityCode+"."+minor;	
	}
	
	public PModeException(String str,int facilityCode,int minor,Object [] arguments,Throwable ex){
		super(EBMSLogger.serverFormat(facilityCode,minor,str,arguments),ex);
		description = super.getMessage();
		facilityKey = EBMSLogger.AS4CompCode+".000"+facilityCode+"."+minor;		
	}
	
	public PModeException(Throwable ex){
		super(ex);
		// Uses the cause's own message rather than the toString() stored as this exception's
		// message; facilityKey stays null.
		description = ex.getMessage();
	}
	
	public PModeException(String msg){
		super(msg);
		description = super.getMessage();
	}	


	/**
	 * Gets the facilityKey
	 *
	 * @return the facility key of the Exception
	 */
	public String getFacilityKey(){
		return facilityKey;
	}
	/**
	 * Gets  the description
	 */
	public String getDescription(){
		return description;
	}

	/**
	 * Sets  the description
	 */
	public void setDescription(String description){
		this.description = description;
	}
}
