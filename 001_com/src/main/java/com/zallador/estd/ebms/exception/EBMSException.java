/*
 * Checked exception carrying three pieces of EBMS error data: an errorCode string, a facilityKey
 * built from a facility code and minor number, and a description. Numeric constructors format the
 * message through EBMSLogger.serverFormat and derive the facility key from the same two numbers;
 * those that take a code also set errorCode, the rest leave it null. Wrapping constructors take
 * the key and code from a PModeException or EBMSException cause. All three values stay mutable
 * through setters after construction.
 */
package com.zallador.estd.ebms.exception;

import com.zallador.estd.ebms.logging.EBMSLogger;

public class EBMSException extends Exception {
	static final long serialVersionUID = -3387516993124229948L;
	
	/**
	 * Error code strings a caller can pass as code or set later; this class itself only assigns
	 * ERROR_CODE_PROCESSING_MODE_MISMATCH, when wrapping a PModeException.
	 */
	public static final String ERROR_CODE_VALUE_NOT_RECOGNIZED = "EBMS:0001";
	public static final String ERROR_CODE_FEATURE_NOT_SUPPORTED = "EBMS:0002";	
	public static final String ERROR_CODE_VALUE_IN_CONSISTENT = "EBMS:0003";	
	public static final String ERROR_CODE_OTHER = "EBMS:0004";	
	public static final String ERROR_CODE_CONNECTION_FAILURE = "EBMS:0005";
	public static final String ERROR_CODE_EMPTY_MESSAGE_PARTITION_CHANNEL = "EBMS:0006";
	public static final String ERROR_CODE_MIME_INCONSISTENCY = "EBMS:0007";		
	public static final String ERROR_CODE_INVALID_HEADER = "EBMS:0009";
	public static final String ERROR_CODE_PROCESSING_MODE_MISMATCH = "EBMS:0010";		
	public static final String ERROR_CODE_EXTERNAL_PAYLOAD_ERROR = "EBMS:0011";		
	public static final String ERROR_CODE_FAILED_AUTHENTICATION = "EBMS:0101";
	public static final String ERROR_CODE_FAILED_DECRYPTION = "EBMS:0102";
	public static final String ERROR_CODE_POLICY_NON_COMPLIANCE = "EBMS:0103";
	public static final String ERROR_CODE_DECOMPRESSION_FAILURE = "EBMS:0303";		
	public static final String ERROR_CODE_ROUTING_FAILURE = "EBMS:0020";	
	public static final String ERROR_CODE_BAD_FRAGMENT_GROUP = "EBMS:0040";	
	public static final String ERROR_CODE_DUPLICATE_MESSAGE_SIZE = "EBMS:0041";		
	public static final String ERROR_CODE_DUPLICATE_FRAGMENT_COUNT = "EBMS:0042";		
	public static final String ERROR_CODE_DUPLICATE_MESSAGE_HEARDER = "EBMS:0043";		
	public static final String ERROR_CODE_DUPLICATE_ACTION = "EBMS:0044";
	public static final String ERROR_CODE_DUPLICATE_COMPRESSION_INFO = "EBMS:0045";
	public static final String ERROR_CODE_DUPLICATE_FRAGMENT = "EBMS:0046";
	public static final String ERROR_CODE_BAD_FRAGMENT_STRUCTURE = "EBMS:0047";
	public static final String ERROR_CODE_BAD_FRAGMENT_NUMBER = "EBMS:0048";		
	public static final String ERROR_CODE_BAD_FRAGMENT_COUNT = "EBMS:0049";			
	public static final String ERROR_CODE_FRAGMENT_SIZE_EXCEEDED = "EBMS:0050";		
	public static final String ERROR_CODE_RECEIVE_INTERVAL_EXCEEDED = "EBMS:0051";		
	public static final String ERROR_CODE_BAD_PROPERTIES = "EBMS:0052";		
	public static final String ERROR_CODE_HEADER_MISMATCH = "EBMS:0053";		
	public static final String ERROR_CODE_STATUS_COMPLETE = "EBMS:0056";		
	public static final String ERROR_CODE_STATUS_EXPIRED = "EBMS:0057";		
	public static final String ERROR_CODE_INVALID_RECEIPT = "EBMS:0302";		
	public static final String ERROR_CODE_MISSING_RECEIPT = "EBMS:0301";		
	
	private String errorCode;
	private String facilityKey;
	/**
	 * Initialised after the superclass constructor runs, so it holds the message built by
	 * whichever constructor ran; for the Throwable constructors that is the cause's toString().
	 */
	private String description = super.getMessage();

	public EBMSException(int facilityCode,int minor){
		super(EBMSLogger.serverFormat(facilityCode,minor));
		// The key is AS4CompCode, then ".000" and the facility code, then "." and the minor
		// number; facilityCode 3 and minor 12 give AS4CompCode + ".0003.12".
		facilityKey = EBMSLogger.AS4CompCode+".000"+facilityCode+"."+minor;		
	}	
	
	public EBMSException(int facilityCode,int minor,Object [] arguments){
		super(EBMSLogger.serverFormat(facilityCode,minor,arguments));
		facilityKey = EBMSLogger.AS4CompCode+".000"+facilityCode+"."+minor;		
	}
	
	public EBMSException(int facilityCode,int minor,Object [] arguments,Throwable ex){
		super(EBMSLogger.serverFormat(facilityCode,minor,arguments),ex);
		facilityKey = EBMSLogger.AS4CompCode+".000"+facilityCode+"."+minor;		
	}	
	
	public EBMSException(String code,int facilityCode,int minor){
	 super(EBMSLogger.serverFormat(facilityCode,minor));
	 facilityKey = EBMSLogger.AS4CompCode+".000"+facilityCode+"."+minor;
	 this.errorCode = code;
	}
	
	public EBMSException(String code,int facilityCode,int minor,Object [] arguments){
		super(EBMSLogger.serverFormat(facilityCode,minor,arguments));
		facilityKey = EBMSLogger.AS4CompCode+".000"+facilityCode+"."+minor;
		this.errorCode = code;
	}

	public EBMSException(String code,int facilityCode, int minor,Object [] arguments,Throwable ex){
		super(EBMSLogger.serverFormat(facilityCode,minor,arguments),ex);
		facilityKey = EBMSLogger.AS4CompCode+".000"+facilityCode+"."+minor;
		this.errorCode = code;
	}

	public EBMSException(String code,Throwable ex){
		
		// The message becomes the cause's toString(); facilityKey stays null unless the cause is a
		// PModeException, while the given code is used whatever the cause.
		super(ex);
		
		if(ex instanceof PModeException){
			PModeException pmodeEx = (PModeException)ex;
			facilityKey = pmodeEx.getFacilityKey();
		}
		this.errorCode = code;
	}
	
	/**
	 * Takes the facility key of a wrapped PModeException and the error code
	 * of a wrapped EBMSException.
	 *
	 * @param ex the cause
	 */
	public EBMSException(Throwable ex){
		
		super(ex);
		
		if(ex instanceof PModeException){
			PModeException pe = (PModeException)ex;
			facilityKey = pe.getFacilityKey();
			// A P-Mode failure is reported under the processing-mode-mismatch code EBMS:0010.
			errorCode =ERROR_CODE_PROCESSING_MODE_MISMATCH;
		}else if(ex instanceof EBMSException){
			// Only the code is copied from a wrapped EBMSException; its facility key and
			// description are not, so facilityKey stays null.
			errorCode = ((EBMSException)ex).getErrorCode();
		}
	}
	
	public EBMSException(String msg){
		// Plain-message form: facilityKey and errorCode stay null until set.
		super(msg);
	}	


	/**
	 * Sets  the facilityKey
	 */
	public void setFacilityKey(String facilityKey){
		this.facilityKey = facilityKey;
	}

	/**
	 * Gets the facilityKey
	 *
	 * @return the facility key of the Exception
	 */
	public String getFaciltyKey(){
		return facilityKey;
	}
	/**
	 * Gets  the description
	 */
	public String getDescription(){
		// Unlike getMessage(), this can be replaced through setDescription, so the two may differ.
		return description;
	}

	/**
	 * Sets  the description
	 */
	public void setDescription(String description){
		this.description = description;
	}
	/**
	 * @return Returns the errorCode.
	 */
	public String getErrorCode() {
		// Null when built by a constructor without a code that does not wrap a PModeException or a
		// coded EBMSException.
		return errorCode;
	}
	/**
	 * @param errorCode The errorCode to set.
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
