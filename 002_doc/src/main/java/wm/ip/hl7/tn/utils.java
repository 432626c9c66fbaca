/*
 * Integration Server services that bring HL7 2.x messages into the document store. createBizDoc
 * treats trimmed text that starts with "MSH" as ER7 and anything else as XML. It flattens the MSH
 * and MSA fields into one map keyed like "MSH.9", using er7Fields or xmlFields. It then picks one
 * of four document types by format and by whether an MSA.1 field exists, and copies the fields
 * listed in ATTRIBUTE_FIELDS into attributes. startup registers those four types when they are
 * absent.
 */
package wm.ip.hl7.tn;

import static com.zallador.estd.hl7.tn.doc.WmHL7EnvelopeConstants.*;

import com.zallador.estd.hl7.tn.doc.WmHL7EnvelopeDocType;
import com.zallador.estd.hl7.tn.doc.WmHL7XMLEnvelopeDocType;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// --- <<IS-START-IMPORTS>> ---
// --- <<IS-END-IMPORTS>> ---

public final class utils

{
	// ---( internal utility methods )---

	final static utils _instance = new utils();

	static utils _newInstance() { return new utils(); }

	static utils _cast(Object o) { return (utils)o; }

	// ---( server methods )---

	/**
	 * Reads an HL7 2.x message (ER7 or XML) into a new envelope of the HL7 type (the
	 * acknowledgement type when it has an MSA segment) with the MSH and MSA fields as attributes
	 * and the message as content part. XML without an MSH segment gives no bizDoc.
	 */
	public static final void createBizDoc (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(createBizDoc)>> ---
		// [i] object:0:required message
		// [o] object:0:optional bizDoc
		try {
			// The whole message is read into memory; the same bytes become the content part.
			byte[] bytes = IOUtils.toByteArray((InputStream) ValuesEmulator.get(pipeline, "message"));
			// Trimmed so that leading whitespace or line breaks do not hide the "MSH" at the start
			// of an ER7 message.
			String text = new String(bytes).trim();
			boolean er7 = text.startsWith("MSH");
			Map<String, String> fields = er7 ? er7Fields(text) : xmlFields(bytes);
			// Without an MSH.2 field no bizDoc is put into the pipeline. For ER7 this needs at
			// least one field after "MSH" and its separator.
			if (fields.containsKey("MSH.2")) {
				boolean ack = fields.containsKey("MSA.1");
				BizDocEnvelope bizDoc = new BizDocEnvelope();
				bizDoc.setDocType(BizDocTypeStore.getByName(er7 ? (ack ? DOCTYPE_ACK : DOCTYPE_DEFAULT)
						: (ack ? DOCTYPE_XML_ACK : DOCTYPE_XML_DEFAULT), false, false));
				// The component separator is the first encoding character, for example "^" from
				// "^~\&"; it is quoted for use as a regular expression.
				String cs = Pattern.quote(fields.get("MSH.2").substring(0, 1));
				for (String[] attribute : ATTRIBUTE_FIELDS) {
					// "MSH.11.2" is the second component of MSH-11
					String[] at = attribute[1].split("\\.");
					String value = fields.get(at[0] + "." + at[1]);
					if (value != null && at.length > 2) {
						// For MSH.11 = "P^T", components are ["P","T"] and "MSH.11.2" takes "T". A
						// number beyond the component count gives null, and -1 keeps empty
						// trailing components.
						String[] components = value.split(cs, -1);
						int n = Integer.parseInt(at[2]);
						value = n <= components.length ? components[n - 1] : null;
					}
					// Missing or empty fields set no attribute.
					if (value != null && value.length() > 0) {
						bizDoc.setAttribute(attribute[0], value);
					}
				}
				bizDoc.addContentPart(er7 ? CONTENT_PART_NAME_ER7 : CONTENT_PART_NAME_XML, er7 ? CONTENT_TYPE_ER7 : CONTENT_TYPE_XML, bytes, 0);
				ValuesEmulator.put(pipeline, "bizDoc", bizDoc);
			}
		} catch (Exception e) {
			// Parse errors, type lookups and other failures all reach the caller as
			// ServiceException.
			throw new ServiceException(e);
		}
		// --- <<IS-END>> ---

                
	}



	/**
	 * Registers the four HL7 document types with the document store, those not yet there.
	 */
	public static final void startup (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(startup)>> ---
		BizDocType[] types = { WmHL7EnvelopeDocType.createDefaultDocType(), WmHL7EnvelopeDocType.createAckDocType(),
				WmHL7XMLEnvelopeDocType.createDefaultDocType(), WmHL7XMLEnvelopeDocType.createAckDocType() };
		try {
			for (BizDocType type : types) {
				// Only types not found by name are added, so repeated startups add nothing new.
				if (BizDocTypeStore.getByName(type.getName(), false, false) == null) {
					IData in = IDataFactory.create();
					ValuesEmulator.put(in, "type", type);
					Service.doInvoke(NSName.create("wm.tn.doctype:add"), in);
				}
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		// --- <<IS-END>> ---

                
	}

	// --- <<IS-START-SHARED>> ---
	/** Attribute name and its field ("MSH.n" or "MSH.n.component"). */
	private static final String[][] ATTRIBUTE_FIELDS = {
			{ATTRIBUTE_NAME_FIELDSEPARATOR, "MSH.1"}, {ATTRIBUTE_NAME_ENCODINGCHARACTERS, "MSH.2"},
			{ATTRIBUTE_NAME_SENDINGAPPLICATION, "MSH.3"}, {ATTRIBUTE_NAME_SENDINGFACILITY, "MSH.4"},
			{ATTRIBUTE_NAME_RECEIVINGAPPLICATION, "MSH.5"}, {ATTRIBUTE_NAME_RECEIVINGFACILITY, "MSH.6"},
			{ATTRIBUTE_NAME_DATETIMEOFMESSAGE, "MSH.7"}, {ATTRIBUTE_NAME_SECURITY, "MSH.8"},
			{ATTRIBUTE_NAME_MESSAGETYPE, "MSH.9"}, {ATTRIBUTE_NAME_MESSAGECONTROLID, "MSH.10"},
			{ATTRIBUTE_NAME_PROCESSINGID, "MSH.11.1"}, {ATTRIBUTE_NAME_PROCESSINGMODE, "MSH.11.2"},
			{ATTRIBUTE_NAME_VERSIONID, "MSH.12.1"}, {ATTRIBUTE_NAME_SEQUENCENUMBER, "MSH.13"},
			{ATTRIBUTE_NAME_CONTINUATIONPOINTER, "MSH.14"}, {ATTRIBUTE_NAME_ACCEPTACKNOWLEDGMENTTYPE, "MSH.15"},
			{ATTRIBUTE_NAME_APPLICATIONACKNOWLEDGMENTTYPE, "MSH.16"}, {ATTRIBUTE_NAME_COUNTRYCODE, "MSH.17"},
			{ATTRIBUTE_NAME_CHARACTERSET, "MSH.18"}, {ATTRIBUTE_NAME_ALTERNATECHARACTERSETHANDLINGSCHEME, "MSH.20"},
			{ATTRIBUTE_NAME_MESSAGEPROFILEIDENTIFIER, "MSH.21"}, {ATTRIBUTE_NAME_SENDINGRESPONSIBLEORGANISATION, "MSH.22"},
			{ATTRIBUTE_NAME_RECEIVINGRESPONSIBLEORGANISATION, "MSH.23"}, {ATTRIBUTE_NAME_SENDINGNETWORKADDRESS, "MSH.24"},
			{ATTRIBUTE_NAME_RECEIVINGNETWORKADDRESS, "MSH.25"},
			{ATTRIBUTE_NAME_CODE, "MSA.1"}, {ATTRIBUTE_NAME_CONTROLID, "MSA.2"}, {ATTRIBUTE_NAME_TEXT, "MSA.3"},
			{ATTRIBUTE_NAME_EXPECTEDSEQUENCENUMBER, "MSA.4"}, {ATTRIBUTE_NAME_WAITINGNUMBER, "MSA.7"},
			{ATTRIBUTE_NAME_WAITINGPRIORITY, "MSA.8"}};

	/** The fields of the ER7 segments by "SEG.n"; MSH-1 is the field separator itself. */
	private static Map<String, String> er7Fields(String text) {
		Map<String, String> fields = new HashMap<String, String>();
		// The ER7 field separator is the character right after "MSH".
		String fs = text.substring(3, 4);
		// Runs of CR and LF are split on together, so blank lines give no segment.
		for (String segment : text.split("[\r\n]+")) {
			String[] f = segment.split(Pattern.quote(fs), -1);
			// In MSH the separator itself is MSH-1, so the first split piece is MSH-2:
			// "MSH|^~\&|APP" becomes MSH.2 = "^~\&" and MSH.3 = "APP". Other segments count from
			// 1, so "MSA|AA|123" gives MSA.1 = "AA" and MSA.2 = "123".
			int shift = "MSH".equals(f[0]) ? 1 : 0;
			for (int i = 1; i < f.length; i++) {
				// A later segment with the same name overwrites the fields of an earlier one.
				fields.put(f[0] + "." + (i + shift), f[i]);
			}
		}
		// Set explicitly because splitting on the separator never yields it as a piece.
		fields.put("MSH.1", fs);
		return fields;
	}

	/** The fields of the MSH and MSA elements under the root by element name; components joined as in ER7. */
	private static Map<String, String> xmlFields(byte[] bytes) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness makes getLocalName return the element name, which the segment and
		// field checks compare against.
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
		// Only direct children of the root are segments, and only MSH and MSA fields are kept.
		for (Node segment = root.getFirstChild(); segment != null; segment = segment.getNextSibling()) {
			for (Node field = segment.getFirstChild(); field != null; field = field.getNextSibling()) {
				if (field instanceof Element && ("MSH".equals(segment.getLocalName()) || "MSA".equals(segment.getLocalName()))) {
					String value = null;
					for (Node c = field.getFirstChild(); c != null; c = c.getNextSibling()) {
						if (c instanceof Element) {
							// Child elements are joined with the component separator, e.g.
							// components "ADT" and "A01" give "ADT^A01". This reads MSH.2 from the
							// map, so MSH.2 must be stored before the first field that has child
							// elements.
							value = (value == null ? "" : value + fields.get("MSH.2").charAt(0)) + c.getTextContent();
						}
					}
					// A field without child elements keeps its own text content; the key is the
					// element name, which has the same "SEG.n" form as the ER7 keys.
					fields.put(field.getLocalName(), value == null ? field.getTextContent() : value);
				}
			}
		}
		return fields;
	}
	// --- <<IS-END-SHARED>> ---
}
