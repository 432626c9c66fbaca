package com.zallador.estd.hl7.tn.doc;

import com.zallador.estd.hl7.WmHL7Logger;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocAttributeTransform;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.doc.FFDocType;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;

/**
 * BizDoc document type for envelope HL7 2.x document types.
 *  
 */
public class WmHL7EnvelopeDocType extends FFDocType implements WmHL7EnvelopeConstants {

	/**
	 * Creates new document type instance for each recognized content.
	 * 
	 * @return IData including new instance of WmHL7EnvelopeDocType class
	 */
	public static IData create() {
		return new WmHL7EnvelopeDocType();
	}

	/**
	 * Creates the default HL7Envelope document type and its attributes.
	 * 
	 * @return The default HL7Envelope document type instance
	 */
	public static BizDocType createDefaultDocType() {

		WmHL7EnvelopeDocType hl7Type = new WmHL7EnvelopeDocType();
		hl7Type.setName(DOCTYPE_DEFAULT);
		hl7Type.setId(DOCTYPEID_DEFAULT);
		hl7Type.setDescription(WmHL7Logger.serverFormat(4, 3001));
		hl7Type.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));

		// Add default transforms and set requirements.
		BizDocAttribute[] defaultAttributes = WmHL7EnvelopeAttribute.createDefaultAttributes();
		for (int i = 0; i < defaultAttributes.length; i++) {
			BizDocAttributeTransform hl7Transform = new BizDocAttributeTransform(defaultAttributes[i], -1, (String) null);
			hl7Type.setAttributeTransform(hl7Transform);
		}
		// Only the attributes listed here are required; the other default attributes stay
		// optional.
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_FIELDSEPARATOR, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_ENCODINGCHARACTERS, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_DATETIMEOFMESSAGE, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_MESSAGETYPE, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_MESSAGECONTROLID, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_PROCESSINGID, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_VERSIONID, true);

		return hl7Type;
	}
	
	/**
	 * Creates the default HL7Ack document type and its attributes.
	 * 
	 * @return The default HL7Ack document type instance
	 */
	public static BizDocType createAckDocType() {

		WmHL7EnvelopeDocType hl7Type = new WmHL7EnvelopeDocType();
		hl7Type.setName(DOCTYPE_ACK);
		hl7Type.setId(DOCTYPEID_ACK);
		hl7Type.setDescription(WmHL7Logger.serverFormat(4, 3002));
		hl7Type.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));

		// Add default transforms and set requirements.
		BizDocAttribute[] defaultAttributes = WmHL7EnvelopeAttribute.createDefaultAttributes();
		BizDocAttribute[] ackAttributes = WmHL7EnvelopeAttribute.createACKAttributes();
		// Default transforms are added first, then the six ACK transforms.
		for (int i = 0; i < defaultAttributes.length; i++) {
			BizDocAttributeTransform hl7Transform = new BizDocAttributeTransform(defaultAttributes[i], -1, (String) null);
			hl7Type.setAttributeTransform(hl7Transform);
		}
		for (int i = 0; i < ackAttributes.length; i++) {
			BizDocAttributeTransform hl7Transform = new BizDocAttributeTransform(ackAttributes[i], -1, (String) null);
			hl7Type.setAttributeTransform(hl7Transform);
		}
		
		//required attributes
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_FIELDSEPARATOR, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_ENCODINGCHARACTERS, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_DATETIMEOFMESSAGE, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_MESSAGETYPE, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_MESSAGECONTROLID, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_PROCESSINGID, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_VERSIONID, true);
		
		// Beyond the default requirements, an acknowledgement must also carry its code and control
		// ID.
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_CODE, true);
		hl7Type.setAttributeRequirement(ATTRIBUTE_ID_CONTROLID, true);

		return hl7Type;
	}

	/**
	 * Checks the pipeline if it contains HL7 envelope data.
	 * 
	 * @return True if a stream with 'text/plain' content type is present,
	 *         false otherwise
	 */
	public static boolean s_isType(IData pipeline) {

		// ffdata takes precedence over contentStream. Only an InputStream value counts; any other
		// value returns false.
		Object o = ValuesEmulator.get(pipeline, CONTENT_FFDATA);
		if (o == null) {
			o = ValuesEmulator.get(pipeline, CONTENT_STREAM);
		}

		if (o instanceof InputStream) {
			// Without TN_parms there is no content type to check, so the pipeline is not claimed.
			// A missing $contentType also yields false, because equalsIgnoreCase(null) returns
			// false.
			IData tnParams = (IData) ValuesEmulator.get(pipeline, "TN_parms");
			if (tnParams != null) {
				return CONTENT_TYPE_ER7.equalsIgnoreCase(ValuesEmulator.getString(tnParams, "$contentType"));
			}
		}

		return false;
	}

	/**
	 * Called by constructors for initialization of default values.
	 */
	private void init() {
		// disallow validation!
		setValidationService(null);
	}

	/**
	 * Default constructor.
	 */
	public WmHL7EnvelopeDocType() {
		super();
		init();
	}

	/**
	 * Constructs a document type instance from passed 'IData' referenced
	 * instance. Please note that input is used directly, which exposes the
	 * document type to unintentional modification. It is recommended to pass
	 * only already created instances to this constructor. For example as
	 * 'PrototypeDocType' in 'recognize' or an object, which is directly
	 * returned from a document type storage.
	 */
	public WmHL7EnvelopeDocType(IData in) {
		super();
		init();
		clearSystemAttributes(in);
		// super.setIData is used because the key was already cleared on the line above; the
		// override would only clear it again.
		super.setIData(in);
	}

	/**
	 * Creates a pipeline for further service processing of recognized content.
	 */
	public IData createPipeline(BizDocEnvelope bizDoc) throws BizDocTypeException {

		IData pipeline = IDataFactory.create();

		// Envelopes of any other document type get an empty pipeline, and their receive service is
		// left unchanged.
		if (bizDoc.getDocType() instanceof WmHL7EnvelopeDocType) {

			// Use default 'parsing' service if none is set.
			if (bizDoc.getReceiveSvc() == null) {
				bizDoc.setReceiveSvc(HL7_RECEIVE_SERVICE);
			}
			// The envelope goes under contentBizDoc, the same key that recognize writes and
			// createEnvelope reads.
			ValuesEmulator.put(pipeline, CONTENT_BIZDOC, bizDoc);
		}

		return pipeline;
	}

	/**
	 * Returns the content type, which is always 'text/plain'.
	 */
	public String getContentType(BizDocEnvelope bizdoc) {
		// ER7 document is always associated with text/plain document types.
		return CONTENT_TYPE_ER7;
	}

	public boolean isType(IData in) {

		return s_isType(in);
	}

	public String toString() {
		// A null name prints as "Type: null", because StringBuffer appends the text "null".
		StringBuffer sb = new StringBuffer();
		sb.append("Type: ");
		sb.append(getName());
		return sb.toString();
	}

	/**
	 * Returns the ER7 content bytes, or an empty array if there is no ER7 part.
	 */
	public byte[] getContentBytes(BizDocEnvelope bizdoc) {

		byte[] bytes;

		// A missing ER7 part gives an empty array rather than null, so callers can read the length
		// without a null check.
		BizDocContentPart dataPart = bizdoc.getContentPart(CONTENT_PART_NAME_ER7);
		if (dataPart != null) {
			bytes = dataPart.getBytes();
		} else {
			bytes = new byte[0];
		}

		return bytes;
	}

	/**
	 * Analyzes the passed pipeline for HL7 envelope content. In case of detected
	 * content, it returns true. It invokes a service, to produce a BizDoc
	 * object out of a file like content.
	 * 
	 * The resulting BizDoc object is stored into the pipeline using key
	 * 'CONTENT_BIZDOC'.
	 * 
	 * @param pipeline
	 * @return true, if a BizDoc object was produced from the pipeline data
	 */
	public boolean recognize(IData pipeline) {

		boolean hl7Data = false;

		Boolean dataPresent = (Boolean) ValuesEmulator.get(pipeline, CONTENT_HL7DATA);

		// A TRUE hl7data flag means this pipeline was already turned into a BizDoc, so the stream
		// is not read again and the result is false. A null or FALSE flag lets recognition run.
		if (dataPresent == null || dataPresent.booleanValue() == false) {

			// Get and check document content.
			InputStream inStream = (InputStream) ValuesEmulator.get(pipeline, CONTENT_FFDATA);
			if (inStream == null) {
				inStream = (InputStream) ValuesEmulator.get(pipeline, CONTENT_STREAM);
			}

			if (inStream != null) {
				try {

					// Create invoke construction IData instance.
					IData input = IDataFactory.create();
					ValuesEmulator.put(input, "message", inStream);

					// Invoke
					IData output = Service.doInvoke("wm.ip.hl7.tn.utils", "createBizDoc", input);

					Object bizDocObj = ValuesEmulator.get(output, "bizDoc");

					// A service that returns normally but gives no bizDoc leaves the pipeline
					// untouched and the result false.
					if (bizDocObj != null) {

						// Both keys are written together, and only on success. The flag is what
						// prevents a repeated parse on later calls.
						ValuesEmulator.put(pipeline, CONTENT_BIZDOC, bizDocObj);
						ValuesEmulator.put(pipeline, CONTENT_HL7DATA, Boolean.TRUE);
						hl7Data = true;
					}

				} catch (Exception ex) {
					// A caught exception is logged and means not recognized.
					ServerAPI.logError(ex);
				}
			}

		}

		return hl7Data;
	}

	/**
	 * Sets byte array as ER7 document content; overwriting any existing content.
	 */
	public void setContentBytes(BizDocEnvelope bizdoc, byte[] data) {

		BizDocContentPart part = bizdoc.getContentPart(CONTENT_PART_NAME_ER7);
		// An existing part keeps its name and content type; only its bytes are replaced.
		if (part != null) {
			part.setBytes(data);
		} else {
			bizdoc.addContentPart(CONTENT_PART_NAME_ER7, CONTENT_TYPE_ER7, data, 0);
		}
	}

	/**
	 * Returns the ER7 content part's content, or null if there is none.
	 */
	public Object getDeliveryContent(BizDocEnvelope bizdoc) throws IOException {

		Object data = null;

		BizDocContentPart part = bizdoc.getContentPart(CONTENT_PART_NAME_ER7);
		if (part != null) {
			// When there is no ER7 part this returns null, unlike getContentBytes, which returns
			// an empty array.
			data = part.getContent();
		}

		return data;
	}

	/**
	 * Returns the display name of this document type.
	 */
	public String getDisplayName() {
		return "HL7 2.x Message";
	}

	/**
	 * Produces a Document Type instance copy of this instance.
	 */
	public BizDocType copy() {

		WmHL7EnvelopeDocType envelopeDocType = new WmHL7EnvelopeDocType();
		envelopeDocType.setIData(getIData());
		// The copy is always visible, whatever the hidden flag of the source instance.
		envelopeDocType.setHidden(false);

		return envelopeDocType;
	}

	/**
	 * Retrieves a previously produced BizDoc object from the pipeline.
	 */
	public BizDocEnvelope createEnvelope(IData pipeline) throws BizDocTypeException {

		// Returns null if recognize has not stored an envelope under this key.
		return (BizDocEnvelope) ValuesEmulator.get(pipeline, CONTENT_BIZDOC);
	}

	//
	// Cancel system attribute requests.
	//
	public BizDocAttributeTransform getSystemAttribute(String id) {

		return null;
	}

	/**
	 * Writes are accepted and discarded without raising BizDocTypeException.
	 */
	public void setSystemAttribute(BizDocAttributeTransform bdat) throws BizDocTypeException {
	}

	/**
	 * 
	 * Returns 'IData' instance backing up this document type instance. For objects
	 * returned by this method we clear system attributes.
	 */
	public IData getIData() {

		IData idata = super.getIData();
		// The key is removed from the instance before it is handed out, so callers, including
		// copy(), never see SystemAttributes.
		clearSystemAttributes(idata);

		return idata;
	}

	/**
	 * Removes the 'SystemAttributes' key from the passed instance.
	 */
	private void clearSystemAttributes(IData data) {

		// Remove already available key.
		if (ValuesEmulator.get(data, "SystemAttributes") != null) {
			ValuesEmulator.remove(data, "SystemAttributes");
		}
	}

	/**
	 * We incorporate the same cleanup logic when setting an IData instance.
	 */
	public void setIData(IData idata) {

		// The key is cleared before the superclass stores the instance.
		clearSystemAttributes(idata);
		super.setIData(idata);
	}

}
