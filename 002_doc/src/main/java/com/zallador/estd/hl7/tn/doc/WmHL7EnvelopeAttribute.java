/*
 * Builds the BizDoc attribute definitions used by the HL7 envelope document types. Each public
 * factory gets a list of attribute IDs and a list of display names, both from
 * WmHL7EnvelopeConstants, and pairs them by position into new persisted STRING attributes.
 * createDefaultAttributes yields 25 envelope attributes and createACKAttributes yields 6
 * acknowledgement attributes. WmHL7EnvelopeDocType wraps each attribute in a transform, and its
 * ACK type takes both sets. Every call builds new objects, so no state is shared between calls.
 */
package com.zallador.estd.hl7.tn.doc;

import com.wm.app.tn.doc.BizDocAttribute;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

/**
 * This is a helper class for BizDoc attribute creation.
 *  
 */
public class WmHL7EnvelopeAttribute extends BizDocAttribute implements WmHL7EnvelopeConstants {

	/**
	 * Creates the default HL7 BizDoc attributes.
	 * 
	 * @return BizDocAttribute[]
	 */
	public static BizDocAttribute[] createDefaultAttributes() {

		// The two arrays are parallel: entry i of the names goes with entry i of the IDs, so index
		// 0 pairs ATTRIBUTE_ID_FIELDSEPARATOR with "HL7 Field Separator". The loop is sized by the
		// IDs, so a shorter name array would throw ArrayIndexOutOfBoundsException and any extra
		// names would be dropped.
		String[] attributeIds = getDefaultAttributeIds();
		String[] attributeNames = getDefaultAttributeNames();

		// One slot per ID, which gives 25 for the default set.
		BizDocAttribute[] attributes = new BizDocAttribute[attributeIds.length];
		for (int i = 0; i < attributes.length; i++) {
			BizDocAttribute attribute = new WmHL7EnvelopeAttribute();
			attribute.setId(attributeIds[i]);
			attribute.setName(attributeNames[i]);
			// The description simply repeats the display name.
			attribute.setDescription(attributeNames[i]);
			// Every attribute is stored as a persistent, non-deleted string value, whatever HL7
			// field it holds.
			attribute.setPersist(true);
			attribute.setType("STRING");
			attribute.setDeleted(false);
			// The clock is read on each pass of the loop, so timestamps within one array can
			// differ.
			attribute.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
			attributes[i] = attribute;
		}

		return attributes;
	}

	/**
	 * Returns a list of the default HL7 BizDoc attribute ID values.
	 * 
	 * @return String[]
	 */
	private static String[] getDefaultAttributeIds() {

		List<String> attributeIds = new LinkedList<String>();

		// Order here is the pairing key: it must match getDefaultAttributeNames entry for entry,
		// or IDs end up with the wrong names.
		attributeIds.add(ATTRIBUTE_ID_FIELDSEPARATOR);
		attributeIds.add(ATTRIBUTE_ID_ENCODINGCHARACTERS);
		attributeIds.add(ATTRIBUTE_ID_SENDINGAPPLICATION);
		attributeIds.add(ATTRIBUTE_ID_SENDINGFACILITY);
		attributeIds.add(ATTRIBUTE_ID_RECEIVINGAPPLICATION);
		attributeIds.add(ATTRIBUTE_ID_RECEIVINGFACILITY);
		attributeIds.add(ATTRIBUTE_ID_DATETIMEOFMESSAGE);
		attributeIds.add(ATTRIBUTE_ID_SECURITY);
		attributeIds.add(ATTRIBUTE_ID_MESSAGECONTROLID);
		attributeIds.add(ATTRIBUTE_ID_PROCESSINGID);
		attributeIds.add(ATTRIBUTE_ID_PROCESSINGMODE);
		attributeIds.add(ATTRIBUTE_ID_VERSIONID);
		attributeIds.add(ATTRIBUTE_ID_SEQUENCENUMBER);
		attributeIds.add(ATTRIBUTE_ID_CONTINUATIONPOINTER);
		attributeIds.add(ATTRIBUTE_ID_ACCEPTACKNOWLEDGMENTTYPE);
		attributeIds.add(ATTRIBUTE_ID_APPLICATIONACKNOWLEDGMENTTYPE);
		attributeIds.add(ATTRIBUTE_ID_COUNTRYCODE);
		attributeIds.add(ATTRIBUTE_ID_CHARACTERSET);
		attributeIds.add(ATTRIBUTE_ID_ALTERNATECHARACTERSETHANDLINGSCHEME);
		attributeIds.add(ATTRIBUTE_ID_MESSAGEPROFILEIDENTIFIER);
		attributeIds.add(ATTRIBUTE_ID_SENDINGRESPONSIBLEORGANISATION);
		attributeIds.add(ATTRIBUTE_ID_RECEIVINGRESPONSIBLEORGANISATION);
		attributeIds.add(ATTRIBUTE_ID_SENDINGNETWORKADDRESS);
		attributeIds.add(ATTRIBUTE_ID_RECEIVINGNETWORKADDRESS);
		attributeIds.add(ATTRIBUTE_ID_MESSAGETYPE);

		// toArray fills the presized array and returns the IDs in insertion order.
		return attributeIds.toArray(new String[attributeIds.size()]);
	}

	/**
	 * Returns a list of the default HL7 BizDoc attribute name values.
	 * 
	 * @return String[]
	 */
	private static String[] getDefaultAttributeNames() {

		List<String> attributeNames = new LinkedList<String>();

		// This list mirrors the ID list in getDefaultAttributeIds, so adding or moving an entry
		// means doing the same there.
		attributeNames.add(ATTRIBUTE_NAME_FIELDSEPARATOR);
		attributeNames.add(ATTRIBUTE_NAME_ENCODINGCHARACTERS);
		attributeNames.add(ATTRIBUTE_NAME_SENDINGAPPLICATION);
		attributeNames.add(ATTRIBUTE_NAME_SENDINGFACILITY);
		attributeNames.add(ATTRIBUTE_NAME_RECEIVINGAPPLICATION);
		attributeNames.add(ATTRIBUTE_NAME_RECEIVINGFACILITY);
		attributeNames.add(ATTRIBUTE_NAME_DATETIMEOFMESSAGE);
		attributeNames.add(ATTRIBUTE_NAME_SECURITY);
		attributeNames.add(ATTRIBUTE_NAME_MESSAGECONTROLID);
		attributeNames.add(ATTRIBUTE_NAME_PROCESSINGID);
		attributeNames.add(ATTRIBUTE_NAME_PROCESSINGMODE);
		attributeNames.add(ATTRIBUTE_NAME_VERSIONID);
		attributeNames.add(ATTRIBUTE_NAME_SEQUENCENUMBER);
		attributeNames.add(ATTRIBUTE_NAME_CONTINUATIONPOINTER);
		attributeNames.add(ATTRIBUTE_NAME_ACCEPTACKNOWLEDGMENTTYPE);
		attributeNames.add(ATTRIBUTE_NAME_APPLICATIONACKNOWLEDGMENTTYPE);
		attributeNames.add(ATTRIBUTE_NAME_COUNTRYCODE);
		attributeNames.add(ATTRIBUTE_NAME_CHARACTERSET);
		attributeNames.add(ATTRIBUTE_NAME_ALTERNATECHARACTERSETHANDLINGSCHEME);
		attributeNames.add(ATTRIBUTE_NAME_MESSAGEPROFILEIDENTIFIER);
		attributeNames.add(ATTRIBUTE_NAME_SENDINGRESPONSIBLEORGANISATION);
		attributeNames.add(ATTRIBUTE_NAME_RECEIVINGRESPONSIBLEORGANISATION);
		attributeNames.add(ATTRIBUTE_NAME_SENDINGNETWORKADDRESS);
		attributeNames.add(ATTRIBUTE_NAME_RECEIVINGNETWORKADDRESS);
		attributeNames.add(ATTRIBUTE_NAME_MESSAGETYPE);

		return attributeNames.toArray(new String[attributeNames.size()]);
	}

	/**
	 * Creates the HL7 acknowledgement BizDoc attributes.
	 * 
	 * @return BizDocAttribute[]
	 */
	public static BizDocAttribute[] createACKAttributes() {

		// Uses the same positional pairing as the default set, over 6 entries. createAckDocType
		// adds these after the 25 default attributes, giving 31 transforms, and marks the code and
		// control ID ones as required.
		String[] attributeIds = getACKAttributeIds();
		String[] attributeNames = getACKAttributeNames();

		BizDocAttribute[] attributes = new BizDocAttribute[attributeIds.length];
		for (int i = 0; i < attributes.length; i++) {
			BizDocAttribute attribute = new WmHL7EnvelopeAttribute();
			attribute.setId(attributeIds[i]);
			attribute.setName(attributeNames[i]);
			attribute.setDescription(attributeNames[i]);
			attribute.setPersist(true);
			attribute.setType("STRING");
			attribute.setDeleted(false);
			attribute.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
			attributes[i] = attribute;
		}

		return attributes;
	}

	/**
	 * Returns a list of the HL7 acknowledgement BizDoc attribute ID values.
	 * 
	 * @return String[]
	 */
	private static String[] getACKAttributeIds() {

		List<String> attributeIds = new LinkedList<String>();

		// Keep this order in step with getACKAttributeNames.
		attributeIds.add(ATTRIBUTE_ID_CODE);
		attributeIds.add(ATTRIBUTE_ID_CONTROLID);
		attributeIds.add(ATTRIBUTE_ID_TEXT);
		attributeIds.add(ATTRIBUTE_ID_EXPECTEDSEQUENCENUMBER);
		attributeIds.add(ATTRIBUTE_ID_WAITINGNUMBER);
		attributeIds.add(ATTRIBUTE_ID_WAITINGPRIORITY);

		return attributeIds.toArray(new String[attributeIds.size()]);
	}

	/**
	 * Returns a list of the HL7 acknowledgement BizDoc attribute name values.
	 * 
	 * @return String[]
	 */
	private static String[] getACKAttributeNames() {

		List<String> attributeNames = new LinkedList<String>();

		// Position 0 here names ATTRIBUTE_ID_CODE, position 1 ATTRIBUTE_ID_CONTROLID, and so on.
		attributeNames.add(ATTRIBUTE_NAME_CODE);
		attributeNames.add(ATTRIBUTE_NAME_CONTROLID);
		attributeNames.add(ATTRIBUTE_NAME_TEXT);
		attributeNames.add(ATTRIBUTE_NAME_EXPECTEDSEQUENCENUMBER);
		attributeNames.add(ATTRIBUTE_NAME_WAITINGNUMBER);
		attributeNames.add(ATTRIBUTE_NAME_WAITINGPRIORITY);

		return attributeNames.toArray(new String[attributeNames.size()]);
	}

}
