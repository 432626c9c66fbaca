/*
 * Holds the string keys under which message-processing code stores and reads values in an Axis2
 * MessageContext's property map. Writers and readers must use the same constant for a lookup to
 * match, and the keys are case-sensitive.
 */
package com.zallador.estd.ebms.util;

/**
 * Keys of the properties kept in the Axis2 MessageContext.
 * 
 */
public class MessageContextConstants {

	public static final String PROPERTY_KEY_MESSAGE_VO = "MESSAGE_VO";

	public static final String PROPERTY_KEY_MESSAGE_VO_TYPE = "MESSAGE_VO_TYPE";

	public static final String PROPERTY_KEY_PMODE = "PMODE";

	public static final String PROPERTY_KEY_SOAP_VERSION = "SOAP_VERSION";

	public static final String PROPERTY_KEY_PMODE_LEG = "PMODE_LEG";

	public static final String PROPERTY_KEY_INTERNAL_BIZDOCID_FOR_FAULT = "INTERNAL_BIZDOCID_FOR_FAULT";

	public static final String PROPERTY_KEY_RACONTAINER = "RAcontainer";

	public static final String PROPERTY_KEY_ISRETRY_ATTEMPT = "IsRetryAttempt";

	public static final String RACONTAINER_ID = "RACONTAINER_ID";

	public static final String PROPERTY_KEY_REF_TO_MESSAGE_PMODE_LEG = "REF_TO_MESSAGE_PMODE_LEG";

	/**
	 * skipAS4Handlers in MessageContextUtil checks only that some value is stored under this key,
	 * so the value itself is ignored.
	 */
	public static final String PROPERTY_KEY_SKIP_AS4_HANDLERS = "SKIP_AS4_HANDLERS";

	public static final String PROPERTY_OUT_TRANSPORT_INFO = "OutTransportInfo";
}
