/*
 * Holds the string constants shared by the HL7 envelope classes: receive service, document type
 * names and IDs, attribute IDs and names, pipeline keys, MIME types and content part names.
 * WmHL7EnvelopeAttribute pairs ATTRIBUTE_ID_ and ATTRIBUTE_NAME_ values by list position.
 * WmHL7EnvelopeDocType passes the input stream and the produced BizDoc (key contentBizDoc) from
 * recognize to createEnvelope and createPipeline. createPipeline sets HL7_RECEIVE_SERVICE only
 * when the BizDoc has no receive service.
 */
package com.zallador.estd.hl7.tn.doc;

/**
 * Every field is a compile-time constant that implementing classes use unqualified; Java inlines
 * such values, so changing one requires recompiling those classes.
 */
public interface WmHL7EnvelopeConstants {
	/*
	 * Service for parsing document
	 */
	public final static String HL7_RECEIVE_SERVICE = "wm.ip.hl7.tn.service:receive";

	/**
	 * Hardcoded BizDoc document type names and IDs.
	 */
	public final static String DOCTYPE_DEFAULT = "HL7 Default";
	/**
	 * createAckDocType uses this name with DOCTYPEID_ACK; createDefaultDocType uses
	 * DOCTYPE_DEFAULT with DOCTYPEID_DEFAULT.
	 */
	public final static String DOCTYPE_ACK = "HL7 Acknowledgement";
	public final static String DOCTYPE_XML_DEFAULT = "HL7 XML Default";
	public final static String DOCTYPE_XML_ACK = "HL7 XML Acknowledgement";
	
	/**
	 * Every document type and attribute ID in this interface is exactly 24 characters,
	 * hyphen-padded between a shared prefix and a short suffix.
	 */
	public final static String DOCTYPEID_DEFAULT = "WmHL7_71-----2_x-----def";
	public final static String DOCTYPEID_ACK = "WmHL7_71-----2_x-----ack";
	public final static String DOCTYPEID_XML_DEFAULT = "WmHL7_71-xml-2_x-----def";
	public final static String DOCTYPEID_XML_ACK = "WmHL7_71-xml-2_x-----ack";

	/**
	 * Hardcoded BizDoc attribute IDs.
	 */
	public final static String ATTRIBUTE_ID_FIELDSEPARATOR = "HL7_71-2_x-ATR--------fs";
	/**
	 * The 25 default IDs run from the field separator down to the message type.
	 * createDefaultDocType requires 7 of them: field separator, encoding characters, date/time of
	 * message, message type, message control ID, processing ID and version ID.
	 */
	public final static String ATTRIBUTE_ID_ENCODINGCHARACTERS = "HL7_71-2_x-ATR--------ec";
	public final static String ATTRIBUTE_ID_SENDINGAPPLICATION = "HL7_71-2_x-ATR--------sa";
	public final static String ATTRIBUTE_ID_SENDINGFACILITY = "HL7_71-2_x-ATR--------sf";
	public final static String ATTRIBUTE_ID_RECEIVINGAPPLICATION = "HL7_71-2_x-ATR--------ra";
	public final static String ATTRIBUTE_ID_RECEIVINGFACILITY = "HL7_71-2_x-ATR--------rf";
	public final static String ATTRIBUTE_ID_DATETIMEOFMESSAGE = "HL7_71-2_x-ATR------dtom";
	public final static String ATTRIBUTE_ID_SECURITY = "HL7_71-2_x-ATR--security";
	public final static String ATTRIBUTE_ID_MESSAGECONTROLID = "HL7_71-2_x-ATR------mcid";
	public final static String ATTRIBUTE_ID_PROCESSINGID = "HL7_71-2_x-ATR-------pid";
	public final static String ATTRIBUTE_ID_PROCESSINGMODE = "HL7_71-2_x-ATR--------pm";
	public final static String ATTRIBUTE_ID_VERSIONID = "HL7_71-2_x-ATR-------vid";
	public final static String ATTRIBUTE_ID_SEQUENCENUMBER = "HL7_71-2_x-ATR--------sn";
	public final static String ATTRIBUTE_ID_CONTINUATIONPOINTER = "HL7_71-2_x-ATR--------cp";
	public final static String ATTRIBUTE_ID_ACCEPTACKNOWLEDGMENTTYPE = "HL7_71-2_x-ATR-------aat";
	public final static String ATTRIBUTE_ID_APPLICATIONACKNOWLEDGMENTTYPE = "HL7_71-2_x-ATR----applat";
	public final static String ATTRIBUTE_ID_COUNTRYCODE = "HL7_71-2_x-ATR--------cc";
	public final static String ATTRIBUTE_ID_CHARACTERSET = "HL7_71-2_x-ATR--------cs";
	public final static String ATTRIBUTE_ID_ALTERNATECHARACTERSETHANDLINGSCHEME = "HL7_71-2_x-ATR------achs";
	public final static String ATTRIBUTE_ID_MESSAGEPROFILEIDENTIFIER = "HL7_71-2_x-ATR-------mpi";
	public final static String ATTRIBUTE_ID_SENDINGRESPONSIBLEORGANISATION = "HL7_71-2_x-ATR-------sro";
	public final static String ATTRIBUTE_ID_RECEIVINGRESPONSIBLEORGANISATION = "HL7_71-2_x-ATR-------rro";
	public final static String ATTRIBUTE_ID_SENDINGNETWORKADDRESS = "HL7_71-2_x-ATR-------sna";
	public final static String ATTRIBUTE_ID_RECEIVINGNETWORKADDRESS = "HL7_71-2_x-ATR--------rn";
	public final static String ATTRIBUTE_ID_MESSAGETYPE = "HL7_71-2_x-ATR--------mt";

	/**
	 * These acknowledgement-only IDs are used by getACKAttributeIds; createAckDocType requires
	 * CODE and CONTROLID on top of the 7 default requirements.
	 */
	public final static String ATTRIBUTE_ID_CODE = "HL7_71-2_x-ATR------code";
	public final static String ATTRIBUTE_ID_CONTROLID = "HL7_71-2_x-ATR-controlID";
	public final static String ATTRIBUTE_ID_TEXT = "HL7_71-2_x-ATR------text";
	public final static String ATTRIBUTE_ID_EXPECTEDSEQUENCENUMBER = "HL7_71-2_x-ATR-------esn";
	public final static String ATTRIBUTE_ID_WAITINGNUMBER = "HL7_71-2_x-ATR--------wn";
	public final static String ATTRIBUTE_ID_WAITINGPRIORITY = "HL7_71-2_x-ATR--------wp";
	/**
	 * Hardcoded BizDoc attribute names.
	 */
	public final static String ATTRIBUTE_NAME_FIELDSEPARATOR = "HL7 Field Separator";
	/**
	 * Each name serves as both display name and description, and is matched to its ID by list
	 * position, not by constant name.
	 */
	public final static String ATTRIBUTE_NAME_ENCODINGCHARACTERS = "HL7 Encoding Characters";
	public final static String ATTRIBUTE_NAME_SENDINGAPPLICATION = "HL7 Sending Application";
	public final static String ATTRIBUTE_NAME_SENDINGFACILITY = "HL7 Sending Facility";
	public final static String ATTRIBUTE_NAME_RECEIVINGAPPLICATION = "HL7 Receiving Application";
	public final static String ATTRIBUTE_NAME_RECEIVINGFACILITY = "HL7 Receiving Facility";
	public final static String ATTRIBUTE_NAME_DATETIMEOFMESSAGE = "HL7 Datetime Of Message";
	public final static String ATTRIBUTE_NAME_SECURITY = "HL7 Security";
	public final static String ATTRIBUTE_NAME_MESSAGECONTROLID = "HL7 Message Control Id";
	public final static String ATTRIBUTE_NAME_PROCESSINGID = "HL7 Processing Id";
	public final static String ATTRIBUTE_NAME_PROCESSINGMODE = "HL7 Processing Mode";
	public final static String ATTRIBUTE_NAME_VERSIONID = "HL7 Version Id";
	public final static String ATTRIBUTE_NAME_SEQUENCENUMBER = "HL7 Sequence Number";
	public final static String ATTRIBUTE_NAME_CONTINUATIONPOINTER = "HL7 Continuation Pointer";
	public final static String ATTRIBUTE_NAME_ACCEPTACKNOWLEDGMENTTYPE = "HL7 Accept Acknowledgment Type";
	public final static String ATTRIBUTE_NAME_APPLICATIONACKNOWLEDGMENTTYPE = "HL7 Application Acknowledgment Type";
	public final static String ATTRIBUTE_NAME_COUNTRYCODE = "HL7 Country Code";
	public final static String ATTRIBUTE_NAME_CHARACTERSET = "HL7 Character Set";
	public final static String ATTRIBUTE_NAME_ALTERNATECHARACTERSETHANDLINGSCHEME = "HL7 Alternate Characterset Handling Scheme";
	public final static String ATTRIBUTE_NAME_MESSAGEPROFILEIDENTIFIER = "HL7 Message Profile Identifier";
	public final static String ATTRIBUTE_NAME_SENDINGRESPONSIBLEORGANISATION = "HL7 Sending Responsible Organisation";
	public final static String ATTRIBUTE_NAME_RECEIVINGRESPONSIBLEORGANISATION = "HL7 Receiving Responsible Organisation";
	public final static String ATTRIBUTE_NAME_SENDINGNETWORKADDRESS = "HL7 Sending Network Address";
	public final static String ATTRIBUTE_NAME_RECEIVINGNETWORKADDRESS = "HL7 Receiving Network Address";
	public final static String ATTRIBUTE_NAME_MESSAGETYPE = "HL7 Message Type";
	
	/**
	 * These are paired with the six acknowledgement IDs above by position.
	 */
	public final static String ATTRIBUTE_NAME_CODE = "HL7 Code";
	public final static String ATTRIBUTE_NAME_CONTROLID = "HL7 Control Id";
	public final static String ATTRIBUTE_NAME_TEXT = "HL7 Text";
	public final static String ATTRIBUTE_NAME_EXPECTEDSEQUENCENUMBER = "HL7 Expected Sequence Number";
	public final static String ATTRIBUTE_NAME_WAITINGNUMBER = "HL7 Waiting Number";
	public final static String ATTRIBUTE_NAME_WAITINGPRIORITY = "HL7 Waiting Priority";
	/**
	 * Pipeline key of a produced BizDoc instance.
	 */
	public final static String CONTENT_BIZDOC = "contentBizDoc";

	/**
	 * Common names for pipeline variables providing 'content'.
	 */
	public final static String CONTENT_STREAM = "contentStream";
	public final static String CONTENT_NODE = "node";
	/**
	 * This key holds a Boolean flag. recognize sets it to TRUE after storing a BizDoc and does
	 * nothing when it is already TRUE, so a second recognize on the same pipeline returns false.
	 */
	public final static String CONTENT_HL7DATA = "hl7data";
	/**
	 * recognize and s_isType read ffdata first and fall back to contentStream only when ffdata is
	 * null; s_isType returns false unless the value found is an InputStream.
	 */
	public final static String CONTENT_FFDATA = "ffdata";

	/**
	 * Mime types and part names.
	 */
	public final static String CONTENT_TYPE_XML = "text/xml";
	/**
	 * These are the XML counterparts of the ER7 type and part name below.
	 */
	public final static String CONTENT_PART_NAME_XML = "HL7 XML Data";
	/**
	 * s_isType compares the $contentType in TN_parms to this value ignoring case, so "TEXT/PLAIN"
	 * matches. getContentType always returns it, and setContentBytes uses it when adding a part.
	 */
	public final static String CONTENT_TYPE_ER7 = "text/plain";
	/**
	 * getContentBytes, setContentBytes and getDeliveryContent look up this part name. With no such
	 * part they return an empty array, add a new part, or return null, respectively.
	 */
	public final static String CONTENT_PART_NAME_ER7 = "HL7 ER7 Data";

	public static final String UNKNOWN = "Unknown"; 
}
