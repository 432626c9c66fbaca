/*
 * Wraps webMethods Trading Networks services so the ebMS layer can store, find and update business
 * documents, load processing modes and gather key material. Each method builds a fresh IData
 * pipeline with ValuesEmulator, runs one or more wm.tn or pub services through ServiceUtil, and
 * reads named outputs back, so the methods share no state. A typical write path turns a SOAP
 * envelope into a BizDocEnvelope through the recognize service, attaches the envelope and payloads
 * as content parts, and only then persists it. Read paths locate a document by its document ID or
 * internal ID before reading parts or changing its status. Most failures are logged and turned
 * into null, a fallback value or a partly filled object, while the lookup, save and PMode methods
 * rethrow wrapped exceptions.
 */
package com.zallador.estd.ebms.util.tn;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.message.payload.Payload;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.ServiceUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.security.HostAndParnterID;
import com.zallador.estd.ebms.util.security.SecurityProfile;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.profile.Profile;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.util.tspace.Reservation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;

/**
 * Has no fields. Every method is static and builds its own pipeline, so calls can be made in any
 * order and from any thread without shared state.
 */
public class TNUtil implements TNConstants{
	/**
	 * Maps an external partner ID and its ID type description to the internal partner ID held by
	 * Trading Networks. Any service failure is logged as message 3003 and null is returned, so
	 * callers must treat null as either not found or failed.
	 */
	public static String getPartnerId(String id,String idTypeDesc) {
		String partnerId = null;
	    try {
	    	partnerId = (String)ServiceUtil.executeServiceWithResult("wm.tn.profile:getInternalID", "partnerID", "id", id, "idTypeDesc", idTypeDesc);
	    }
	    catch (Exception e) {
	      EBMSLogger.logError(EBMSLogger.serverFormat(EBMSLogger.FAC_GENERAL, 3003, new String[] { id, idTypeDesc, e.getMessage() }), e);
	      return null;
	    }
	    return partnerId;
	}
	
	/**
	 * Serializes the whole envelope as UTF-8 and delegates to the byte-array overload, which sets
	 * the body, adds the parts and persists.
	 */
	public static BizDocEnvelope saveNewBizDoc(SOAPEnvelope envelope, ArrayList<Payload> payloads, BizDocEnvelope bizDoc, String messageEnvelopeName) throws Exception {
		byte[] envelopeContentAsBytes = envelope.toString().getBytes(StandardCharsets.UTF_8); 
		return saveBizDoc(envelopeContentAsBytes, payloads, bizDoc, messageEnvelopeName);
	}

	/**
	 * The envelope bytes become both the document body and content part 0, and the payloads follow
	 * at 1..n. The document is persisted before it is returned, and persistence errors propagate
	 * as wrapped exceptions.
	 */
	public static BizDocEnvelope saveBizDoc(byte[] envelopeContentAsBytes, ArrayList<Payload> payloads, BizDocEnvelope bizDoc, String messageEnvelopeName) throws Exception {
		bizDoc.setContent(envelopeContentAsBytes);
		
		// Recognition can leave a part named xmldata. Replacing it keeps a single copy of the
		// envelope, now under messageEnvelopeName. Otherwise the envelope is added fresh at index
		// 0.
		if (bizDoc.getContentPart("xmldata") != null) {
			bizDoc.replaceContentPart("xmldata", new BizDocContentPart(messageEnvelopeName, "application/soap+xml; charset=UTF-8", envelopeContentAsBytes, 0));
		}
		else {
			bizDoc.addContentPart(messageEnvelopeName, "application/soap+xml; charset=UTF-8", envelopeContentAsBytes, 0);
		}
		
		// Payload parts are numbered from 1 because index 0 holds the envelope. With two payloads
		// they land at indexes 1 and 2.
		int index = 1;
		if (payloads != null && !payloads.isEmpty()) {
			for (Payload payload : payloads) {
				String contentId = payload.getContentId();
				// A payload without a content ID gets a fixed part name. Two such payloads in one
				// message would therefore both carry that same name.
				if (StringUtil.isEmptyString(contentId)) {
					contentId = "SOAP Body";
				}
				// Small payloads are copied in as bytes. Large ones are handed over as a stream,
				// so their content is read while the part is being added.
				if (!payload.isLarge()) {
					bizDoc.addContentPart(contentId, payload.getContentType(), payload.getContentAsBytes(), index++);
				}
				else {
					bizDoc.addLargeContentPart(contentId, payload.getContentType(), index++, payload.getContentAsStream(), -1);
				}
			}
		}
		saveBizDoc(bizDoc);
		return bizDoc;
	}
	
	/**
	 * Classifies and persists an envelope that may or may not be ebMS. The type starts as Unknown
	 * with the part name SOAP Message, and only a readable ebMS header switches the part name to
	 * SOAP Envelope.
	 */
	public static BizDocEnvelope save(SOAPEnvelope envelope, String userStatus) {
		String messageType = "Unknown";
		String contentPartName = "SOAP Message";
		OMElement ebmsHeader = MessageUtil.getEBMSHeader(envelope);
		if (ebmsHeader != null) {
			try {
				messageType = MessageVOUtil.getMessageType(ebmsHeader);
				contentPartName = "SOAP Envelope";
			}
			catch(EBMSException e) {
				// A header whose type cannot be read is logged at info level only. The defaults
				// stay in place, so the fault check below can still apply.
				EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1000, e.getLocalizedMessage());
			}
		}
		
		// Fault is chosen only when no ebMS type was found. An ebMS message that also carries a
		// fault keeps its ebMS type.
		if ("Unknown".equals(messageType) && envelope.hasFault()) {
			messageType = "Fault";
			contentPartName = "SOAP Fault Message";
		}
		
	    BizDocEnvelope bizDoc = null;
		try {
			// The chosen type goes into the recognition call as the MESSAGE_VO_TYPE parameter.
			bizDoc = createBizDocEnv(envelope, messageType);
			byte[] envelopeContentAsBytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
			bizDoc.setContent(envelopeContentAsBytes);
			// Unlike saveBizDoc, nothing is added when there is no xmldata part. The envelope then
			// lives only in the document body.
			if (bizDoc.getContentPart("xmldata") != null) {
				bizDoc.replaceContentPart("xmldata", new BizDocContentPart(contentPartName, "application/soap+xml; charset=UTF-8", envelopeContentAsBytes, 0));
			}
			bizDoc.setUserStatus(userStatus);
			saveBizDoc(bizDoc);
		}
		catch (Exception e) {
			EBMSLogger.logError(e.getMessage(), e);
		}
		return bizDoc;
	}
	
	
	/**
	 * Persists through wm.tn.doc:persist. A failure is rethrown with message 3002, which carries
	 * the document ID and the cause.
	 */
	public static void saveBizDoc(BizDocEnvelope bizDoc) throws Exception {
		IData idata = IDataFactory.create();
		ValuesEmulator.put(idata, "bizdoc", bizDoc);
		try {
			ServiceUtil.executeService("wm.tn.doc:persist", idata);
		}
		catch (Exception e) {
			throw new Exception(EBMSLogger.serverFormat(EBMSLogger.FAC_GENERAL, 3002, new String[] {bizDoc.getDocumentId(), e.getMessage() } ), e);
	    }
	}
	
	/**
	 * Loads the document with its content, then asks for one part by name. The result is the
	 * part's byte array, an InputStream from its Reservation storage reference for parts kept
	 * outside memory, or null when the part is absent or has neither.
	 */
	public static Object getContentPart(String docId, String partName) throws Exception {
		BizDocEnvelope bizDoc = getBizDocWithInternalId(docId, true);
		IData pipeline = IDataFactory.create();
		ValuesEmulator.put(pipeline, "bizdoc", bizDoc);
		ValuesEmulator.put(pipeline, "partName", partName);
		ServiceUtil.executeService("wm.tn.doc:getContentPart", pipeline);
		Object contentPartObject = ValuesEmulator.get( pipeline, "contentPart");
		if ( contentPartObject != null) {
			IData contentPart = (IData) contentPartObject;
			ValuesEmulator.remove(pipeline, "bizdoc");
			ValuesEmulator.remove(pipeline, "partName");
			Object partBytes = ValuesEmulator.get(contentPart, "Bytes");
			if (partBytes != null) {
				return partBytes;
			}
			else {
				Object storageRef = ValuesEmulator.get(contentPart, "StorageRef");
				if (storageRef instanceof Reservation) {
					return ((Reservation) ValuesEmulator.get(contentPart, "StorageRef")).getInputStream();
				}
			}
		}
		return null;
	}
	
	/**
	 * A byte array is wrapped in a stream, and a stream or null is passed through. Callers get
	 * null when the part is missing.
	 */
	public static InputStream getContentPartAsStream(String docId, String partName) throws Exception {
		Object contentPart = getContentPart(docId, partName);
		if (contentPart instanceof byte[]) {
			return new ByteArrayInputStream((byte[])contentPart); 
		}
		return (InputStream) contentPart;
	}
	
	/**
	 * Works on a document the caller has already loaded, so it must have been fetched with its
	 * content. Only the part's Bytes entry is decoded, as UTF-8, through pub.string:bytesToString,
	 * and a missing part yields null.
	 */
	public static String getContentPartAsString(BizDocEnvelope bizDoc, String partName) throws Exception {
		IData pipeline = IDataFactory.create();
		ValuesEmulator.put(pipeline, "bizdoc", bizDoc);
	    ValuesEmulator.put(pipeline, "partName", partName);
		try {
			ServiceUtil.executeService("wm.tn.doc:getContentPart", pipeline);
			IData contentPart = (IData)ValuesEmulator.get(pipeline, "contentPart");
		    if (contentPart == null) {
		    	return null;
		    }
		    // The pipeline is cut down to just bytes and encoding before the conversion service
		    // runs.
		    ValuesEmulator.remove(pipeline, "bizdoc");
		    ValuesEmulator.remove(pipeline, "partName");
		    ValuesEmulator.put(pipeline, "bytes", ValuesEmulator.get(contentPart, "Bytes"));
		    ValuesEmulator.remove(pipeline, "contentPart");
		    // the parts are stored as UTF-8
		    ValuesEmulator.put(pipeline, "encoding", "UTF-8");
		    ServiceUtil.executeService("pub.string:bytesToString", pipeline);
		    return ValuesEmulator.getString(pipeline, "string");
			
		} catch (Exception e) {
	        EBMSLogger.logError(e);
	        throw new Exception(EBMSLogger.serverFormat(EBMSLogger.FAC_GENERAL, 3013, new String[] {partName, bizDoc.getInternalId(), e.getMessage() } ), e);
	    }
	}
	
	/**
	 * Loads the document without content because only its envelope is passed to the status
	 * service. Failures are logged as 3049 and never reach the caller.
	 */
	public static void changeStatus(String docId, String userStatus) {
		try {
			BizDocEnvelope bizdoc = getBizDocWithInternalId(docId, false);
		    IData input = IDataFactory.create();
		    ValuesEmulator.put(input, "bizdoc", bizdoc);
		    ValuesEmulator.put(input, "docId", docId);
		    ValuesEmulator.put(input, "newUserStatus", userStatus);
		    ServiceUtil.executeService("wm.tn.doc:changeStatus", input);
		}
		catch (Exception e) {
			EBMSLogger.logError(EBMSLogger.FAC_GENERAL, 3049, new String[] { docId, userStatus, e.getMessage() }, e);
		}
	}
	
	
	/**
	 * Stores the signed or encrypted form of an outgoing envelope under the fixed name Secured
	 * SOAP Envelope. Lookup failures propagate unwrapped, while add or replace failures are
	 * wrapped as 3011.
	 */
	public static void addContentPartToBizDoc(String docId, SOAPEnvelope envelope) throws Exception {
		BizDocEnvelope bizdoc = getBizDocWithInternalId(docId, true);
		if (bizdoc != null) {
			try {
				IData input = IDataFactory.create();
				ValuesEmulator.put(input, "bizdoc", bizdoc);
				ValuesEmulator.put(input, "partName", "Secured SOAP Envelope");
				ValuesEmulator.put(input, "mimeType", "application/soap+xml; charset=UTF-8");
				byte[] envelopeContentAsBytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
				ValuesEmulator.put(input, "partBytes", envelopeContentAsBytes);
				// The new part goes after the existing ones. A document with 3 parts, indexed 0 to
				// 2, gets the new part at index 3.
				ValuesEmulator.put(input, "partIndex", bizdoc.getContentParts().length);
				// A second call replaces the earlier secured part rather than adding a duplicate.
				if (bizdoc.getContentPart("Secured SOAP Envelope") != null) {
					ServiceUtil.executeService("wm.tn.doc:replaceContentPart", input);
				}
				else {
					ServiceUtil.executeService("wm.tn.doc:addContentPart", input);
				}
	      	}
			catch (Exception e) {
				throw new Exception(EBMSLogger.serverFormat(EBMSLogger.FAC_GENERAL, 3011, new String[] {docId, "Secured EBMS Message content update failed", e.getMessage() } ), e);
			}
		}
	}
	
	/**
	 * Runs a TPA query for one sender and receiver pair, then loads the PMode of each matching
	 * agreement. The array is sized from resultCount. Because the index advances before a load can
	 * fail, a failed load leaves that slot null: with 3 agreements and the second failing, the
	 * result is p1, null, p3. Callers must skip null entries.
	 */
	public static PMode[] fetchPModes(String senderID, String receiverID) throws PModeException {
		IData pipeline = IDataFactory.create();
		ValuesEmulator.put(pipeline, "dataSchema", "com.wm.estd.as4.documents.pmode:PMode");
		ValuesEmulator.put(pipeline, "senderID", senderID);
		ValuesEmulator.put(pipeline, "receiverID", receiverID);
		PMode[] pmodes = null;
		try {
			ServiceUtil.executeService("wm.tn.query:createTPAQuery", pipeline);
			// Paging is turned off so that all matching agreements come back in one result set.
			ValuesEmulator.put(pipeline, "disablePaging", "true");
			ServiceUtil.executeService("wm.tn.query:tpaQuery", pipeline);
			IData[] results = (IData[])ValuesEmulator.get(pipeline, "results");
			int resultCount = Integer.parseInt(ValuesEmulator.getString(pipeline, "resultCount"));
			pmodes = new PMode[resultCount];
			int index=0;
			for (IData data : results) {
				String agreementID = ValuesEmulator.getString(data, "AgreementID");
				try {
					pmodes[index++] = PMode.loadPmode(senderID, receiverID, agreementID);
				}
				catch (Exception e) {
					EBMSLogger.logError(e.getMessage());
					EBMSLogger.logError(e);
				}
			}	
			return pmodes;
		}
		catch (Exception e) {
			// Query or parse failures, as opposed to per-agreement load failures, surface as
			// PModeException.
			throw new PModeException(e);
		}
	}
	
	/**
	 * Same flow as fetchPModes, but the query has no sender or receiver filter, so each row
	 * supplies its own pair. Failed loads likewise leave null slots.
	 */
	public static PMode[] fetchAllPModes() throws PModeException {
		IData pipeline = IDataFactory.create();
		ValuesEmulator.put(pipeline, "dataSchema", "com.wm.estd.as4.documents.pmode:PMode");
		PMode[] pmodes = null;
		try {
			ServiceUtil.executeService("wm.tn.query:createTPAQuery", pipeline);
			ValuesEmulator.put(pipeline, "disablePaging", "true");
			ServiceUtil.executeService("wm.tn.query:tpaQuery", pipeline);
			IData[] results = (IData[])ValuesEmulator.get(pipeline, "results");
			int resultCount = Integer.parseInt(ValuesEmulator.getString(pipeline, "resultCount"));
			pmodes = new PMode[resultCount];
			int index=0;
			for (IData data : results) {
				String senderID = ValuesEmulator.getString(data, "SenderID");
				String receiverID = ValuesEmulator.getString(data, "ReceiverID");
				String agreementID = ValuesEmulator.getString(data, "AgreementID");
				try {
					pmodes[index++] = PMode.loadPmode(senderID, receiverID, agreementID);
				}
				catch (Exception e) {
					EBMSLogger.logError(e.getMessage());
					EBMSLogger.logError(e);
				}
			}	
			return pmodes;
		}
		catch (Exception e) {
			throw new PModeException(e);
		}
	}
	
	/**
	 * Registers five ebMS document types. Each one is recognized when its XPath boolean query over
	 * the SOAP header evaluates to the string true. Running this again adds only the types that
	 * are still missing.
	 */
	public static void initDocTypes() throws Exception {
	    BizDocTypeStore myBizDocTypeStore = new BizDocTypeStore();
	    initDocType(myBizDocTypeStore, "ebMS30------------usrmsg", "ebMS 3.0 UserMessage", "Document type for ebMS 3.0 user message", new String[]{ "boolean(/soapenv:Envelope[0]/soapenv:Header[0]/eb:Messaging[0]/eb:UserMessage[0])" }, new String[] { "true" });
	    initDocType(myBizDocTypeStore, "ebMS30-----------pllrqst", "ebMS 3.0 PullRequest Signal", "Document type for ebMS 3.0 PullRequest signal message", new String[]{ "boolean(/soapenv:Envelope[0]/soapenv:Header[0]/eb:Messaging[0]/eb:SignalMessage[0]/eb:PullRequest[0])" }, new String[] { "true" });
	    initDocType(myBizDocTypeStore, "ebMS30---------------err", "ebMS 3.0 Error Signal", "Document type for ebMS 3.0 Error signal message", new String[]{ "boolean(/soapenv:Envelope[0]/soapenv:Header[0]/eb:Messaging[0]/eb:SignalMessage[0]/eb:Error[0])" }, new String[] { "true" });
	    initDocType(myBizDocTypeStore, "ebMS30--------------rcpt", "ebMS 3.0 Receipt Signal", "Document type for ebMS 3.0 Receipt signal message", new String[]{ "boolean(/soapenv:Envelope[0]/soapenv:Header[0]/eb:Messaging[0]/eb:SignalMessage[0]/eb:Receipt[0])" }, new String[] { "true" });
	    initDocType(myBizDocTypeStore, "ebMS30------------msgfrg", "ebMS 3.0 Message Fragment", "Document type for ebMS 3.0 message fragment", new String[]{ "boolean(/soapenv:Envelope[0]/soapenv:Header[0]/mf:MessageFragment[0])" }, new String[] { "true" }); 
	}
	
	/**
	 * The store argument is not read. Existence is checked through the static lookup instead.
	 */
	private static final void initDocType(BizDocTypeStore myBizDocTypeStore, String typeId, String typeName, String typeDesc, String[] identifyingQueries, String[] values) throws Exception
    {
      boolean found = false;
      // Existence is checked by display name, not by type ID. A type renamed in Trading Networks
      // would therefore be added again.
      if (BizDocTypeStore.getByName(typeName, false, false) != null) {
    	  found = true;
      }
      XMLDocType xmldt = new XMLDocType();
      xmldt.setId(typeId);
      xmldt.setName(typeName);
      xmldt.setDescription(typeDesc);
      xmldt.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
      // Attaches the DocumentID attribute with an empty query to the new type.
      xmldt.setAttributeQuery(BizDocAttributeStore.getByName("DocumentID", false), "");
      if ((identifyingQueries != null) && (values != null)) {
    	  xmldt.setIdentifyingQueries(identifyingQueries, values);
      }
      IData in = IDataFactory.create();
      ValuesEmulator.put(in, "type", xmldt);
      // The type object is built every time, but it is added only when absent. An existing type is
      // never updated by this code.
      if (!found) {
      	Service.doInvoke(NSName.create("wm.tn.doctype:add"), in);
      }
    }
	
	/**
	 * Resolves an ebMS document ID to a Trading Networks internal ID. No results throws 3012.
	 * Exactly one result is returned whatever its user status. With several results, the first one
	 * in result order whose UserStatus is in the set wins.
	 */
	public static String getBizDocInternalId(String documentID, HashSet<String> userStatusSet) throws Exception {
		IData queryParams = IDataFactory.create();
		ValuesEmulator.put(queryParams, "documentId", documentID);
		String message;
		try {
			ServiceUtil.executeService("wm.tn.query:createDocumentQuery", queryParams);
			ValuesEmulator.put(queryParams, "disablePaging", "true");
			ServiceUtil.executeService("wm.tn.query:documentQuery", queryParams);
		}
		catch (Exception e) {
			message = EBMSLogger.serverFormat(EBMSLogger.FAC_GENERAL, 3012, new String[] { documentID, e.getMessage() } );
			throw new Exception(message, e);
		}
		int resultCount = Integer.parseInt(ValuesEmulator.getString(queryParams, "resultCount"));
		if (resultCount > 0) {
			IData[] results = (IData[])ValuesEmulator.get(queryParams, "results");
			if (resultCount == 1) {
				return ValuesEmulator.getString(results[0], "DocID");
			}
			else {
				// With several matches and a null or empty status set, no document is chosen and
				// the method falls through to the exception.
				if (userStatusSet != null && !userStatusSet.isEmpty()) {
					for (IData data: results) {
						String userStatus = ValuesEmulator.getString(data, "UserStatus");
						if (userStatusSet.contains(userStatus)) {
							return ValuesEmulator.getString(data, "DocID");
						}
					}
				}
			}
		}
		message = EBMSLogger.serverFormat(EBMSLogger.FAC_GENERAL, 3012, new String[] { documentID, "" } );
		throw new Exception(message);
	}
	
	/**
	 * Resolves the internal ID first and then loads the document with content, so both lookup
	 * errors propagate.
	 */
	public static BizDocEnvelope getBizDocWithDocumentId(String documentID, HashSet<String> userStatusSet) throws Exception {
		String bizDocId = getBizDocInternalId(documentID, userStatusSet);
		return getBizDocWithInternalId(bizDocId, true);
	}
	
	/**
	 * Returns a non-null document or throws. A service failure gives 3011 with the cause, and a
	 * missing document gives 3011 with an empty detail. Passing false for getContent loads the
	 * document without its content parts.
	 */
	public static BizDocEnvelope getBizDocWithInternalId(String internalID, boolean getContent) throws Exception {
	    IData document = IDataFactory.create();
	    ValuesEmulator.put(document, "internalId", internalID);
	    ValuesEmulator.put(document, "getContent", Boolean.valueOf(getContent));
	    String message;
	    try {
	    	ServiceUtil.executeService("wm.tn.doc:view", document);
	    	Object bizDocObject = ValuesEmulator.get(document, "bizdoc");
	    	if (bizDocObject != null) {
	    		return (BizDocEnvelope)bizDocObject;
	    	}
	    }
	    catch (Exception e) {
	    	message = EBMSLogger.serverFormat(EBMSLogger.FAC_GENERAL, 3011, new String[] { internalID, e.getMessage() } );
	    	throw new Exception(message, e);
	    }
	    message = EBMSLogger.serverFormat(EBMSLogger.FAC_GENERAL, 3011, new String[] { internalID, "" } );
		throw new Exception(message);
	}
	
	/**
	 * Parses the envelope text into an XML node and runs recognition. The returned document is not
	 * persisted here and is null if recognition produced none.
	 */
	public static BizDocEnvelope getBizDoc(SOAPEnvelope envelope) throws Exception {
		IData pipeline = IDataFactory.create();
	    ValuesEmulator.put(pipeline, "xmldata", envelope.toString());
	    ValuesEmulator.put(pipeline, "isXML", Boolean.valueOf(true));
		ServiceUtil.executeService("pub.xml:xmlStringToXMLNode", pipeline);
		ServiceUtil.executeService("wm.tn.doc:recognize", pipeline);
		return (BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc");
	}
	
	/**
	 * Links two documents under a named relationship. Failure logs warning 3005 with both document
	 * IDs and is not rethrown. Both arguments must be non-null for that log call to work.
	 */
	public static void relateDocuments(BizDocEnvelope from, BizDocEnvelope to, String relationship) {
	    try {
	      IData pipeline = IDataFactory.create();
	      ValuesEmulator.put(pipeline, "fromdoc", from);
	      ValuesEmulator.put(pipeline, "todoc", to);
	      ValuesEmulator.put(pipeline, "relationship", relationship);
	      ServiceUtil.executeService("wm.tn.doc:relateDocuments", pipeline);
	    }
	    catch (Exception e) {
	      EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL, 3005, new String[] { from.getDocumentId(), to.getDocumentId(), relationship });
	    }
	}
	
	/**
	 * The status is set on the object before the service call. If the update fails, the returned
	 * object still shows the new status while the stored document keeps the old one.
	 */
	public static BizDocEnvelope updateBizDoc(BizDocEnvelope bizDoc, String userStatus) {
		try {
			bizDoc.setUserStatus(userStatus);
			IData pipeline = IDataFactory.create();
			ValuesEmulator.put(pipeline, "bizdoc", bizDoc);
			ServiceUtil.executeService("wm.tn.doc:updateSystemAttributes", pipeline);
			// Takes the document the service returns, so any attributes it adjusted are seen by
			// the caller.
			bizDoc = (BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc");
		}
		catch (Exception e) {
			String message = EBMSLogger.serverFormat(EBMSLogger.FAC_GENERAL, 3004, new String[] {  bizDoc.getSystemStatus(), bizDoc.getUserStatus(), bizDoc.getDocumentId(), bizDoc.getInternalId(), e.getMessage() }, e);
			EBMSLogger.logError(message, e);
		}
		return bizDoc;
	}
	
	/**
	 * Returns whatever the pipeline holds under bizdoc after the call. When the service fails,
	 * that is normally the document that was passed in.
	 */
	public static BizDocEnvelope updateBizDoc(BizDocEnvelope bizDoc) {
		IData pipeline = IDataFactory.create();
		ValuesEmulator.put(pipeline, "bizdoc", bizDoc);
		try {
			ServiceUtil.executeService("wm.tn.doc:updateSystemAttributes", pipeline);
		}
		catch (Exception e) {
			EBMSLogger.logError(e);
		}
		bizDoc = (BizDocEnvelope)ValuesEmulator.get(pipeline, "bizdoc");
		return bizDoc;
	}

	/**
	 * Reads the partner ID of the host profile's corporation. A missing profile, a missing
	 * corporation or any failure returns the same fixed fallback ID, so callers cannot tell those
	 * cases apart by the value.
	 */
	public static String getEnterprisePartnerID() {
		IData pipeline = IDataFactory.create();
		try {
			ServiceUtil.executeService("wm.tn.profile:getHostProfile", pipeline);
			Profile profile = (Profile)ValuesEmulator.get(pipeline, "profile");
			if (profile == null) {
				return "000000000000000000000000";
			}
			Corporation corporate = profile.getCorporation();
			if (corporate == null) {
				return "000000000000000000000000";
			}
			return corporate.getPartnerID();
		}
		catch (Exception e) {
			EBMSLogger.logError(e);
			return "000000000000000000000000";
		}
	}
	
	/**
	 * Like getBizDoc, but it also passes the message type to recognition inside TN_parms. Any
	 * object works as input because only its toString text is parsed.
	 */
	public static BizDocEnvelope createBizDocEnv(Object envelope, String msgVOType) throws Exception {
		IData pipeline = IDataFactory.create();
	    ValuesEmulator.put(pipeline, "xmldata", envelope.toString());
	    ValuesEmulator.put(pipeline, "isXML", Boolean.valueOf(true));
	    IData TN_parms = IDataFactory.create();
	    ValuesEmulator.put(TN_parms, "MESSAGE_VO_TYPE", msgVOType);
	    ValuesEmulator.put(pipeline, "TN_parms", TN_parms);
		ServiceUtil.executeService("pub.xml:xmlStringToXMLNode", pipeline);
		ServiceUtil.executeService("wm.tn.doc:recognize", pipeline);
		return (BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc");
	}
	
	/**
	 * Only the lookup can throw, because updateBizDoc logs its own failures. The local object is
	 * returned, not the one produced by the update service.
	 */
	public static BizDocEnvelope updateBizDocUserStatus(String bizDocID, String status) throws Exception {
		BizDocEnvelope bizDocEnv = getBizDocWithInternalId(bizDocID, false);
		bizDocEnv.setUserStatus(status);
		updateBizDoc(bizDocEnv);
		return bizDocEnv;
	}
	
	/**
	 * Creates a routing rule only if no rule with that name exists. The rule matches any sender
	 * and receiver, the given document type IDs and user statuses, and ignores error state.
	 */
	public static boolean registerProcessingRule(String ruleName, String ruleDescription, String[] docType, String[] processingType) {
	    boolean bRetVal = false;
	    IData result = IDataFactory.create();
	    ValuesEmulator.put(result, "ruleName", ruleName);
	    try {
	      ServiceUtil.executeService("wm.tn.route:containsRuleName", result);
	      // A null result here throws inside the try block, so it ends as a logged error and a
	      // false return.
	      if (ValuesEmulator.getString(result, "result").equals("false"))
	      {
	        IData ruleData = IDataFactory.create();
	        ValuesEmulator.put(ruleData, "name", ruleName);
	        ValuesEmulator.put(ruleData, "description", ruleDescription);
	        ValuesEmulator.put(ruleData, "docTypeId", docType);
	        ValuesEmulator.put(ruleData, "userStatus", processingType);
	        ValuesEmulator.put(ruleData, "disabled", "false");
	        ValuesEmulator.put(ruleData, "senderId", new String[] { "Any" });
	        ValuesEmulator.put(ruleData, "receiverId", new String[] { "Any" });
	        ValuesEmulator.put(ruleData, "hasErrors", "don't care");
	        ServiceUtil.executeService("wm.tn.route:create", ruleData);
	        Object rule = ValuesEmulator.get(ruleData, "rule");
	        if (rule != null)
	        {
	          IData addRuleData = IDataFactory.create();
	          // Fetches the current change ID into the pipeline, which the add service then uses
	          // together with the rule.
	          ServiceUtil.executeService("wm.tn.route:getLastChangeID", addRuleData);
	          ValuesEmulator.put(addRuleData, "rule", rule);
	          ServiceUtil.executeService("wm.tn.route:add", addRuleData);
	          bRetVal = true;
	        }
	      }
	    }
	    catch (Exception e)
	    {
	      EBMSLogger.logError(e);
	    }
	    // True only when the rule was created and added; false when it already existed or failed.
	    return bRetVal;
	}
	
	/**
	 * Routes a document through its processing rules. The prtIgnoreDocument flag is true when the
	 * WmPRT package manifest is missing or the package is disabled. Routing failures are logged as
	 * warnings only.
	 */
	public static void invokeProcessingRule(BizDocEnvelope bizDoc) {
	    String prtIgnoreDocument = Boolean.FALSE.toString();
	    File packagePRTManifest = Server.getResources().getPackageManifest("WmPRT");
	    if ((packagePRTManifest == null) || (!packagePRTManifest.exists())) {
	      prtIgnoreDocument = Boolean.TRUE.toString();
	    }
	    else if (!PackageManager.isEnabled("WmPRT")) {
	      prtIgnoreDocument = Boolean.TRUE.toString();
	    }
	    IData routeData = IDataFactory.create();
	    ValuesEmulator.put(routeData, "bizdoc", bizDoc);
	    ValuesEmulator.put(routeData, "prtIgnoreDocument", prtIgnoreDocument);
	    try
	    {
	      ServiceUtil.executeService("wm.tn.route:routeBizdoc", routeData); 
	    }
	    catch (Exception e)
	    {
	    	EBMSLogger.logWarning(e.getMessage());
	    }
	}
	  
	/**
	 * Loads the host's signing key, certificate and chain for this host and partner pair, with the
	 * host as sender. This method does not create a profile when given null. On any failure it
	 * logs and returns the profile unchanged.
	 */
	public static SecurityProfile addSignPrivateCertificateChain(String hostInternalID, String partnerInternalID, SecurityProfile profile){
		try {
			
			IData pipeline = IDataFactory.create();
			ValuesEmulator.put(pipeline,"senderID",hostInternalID);
			ValuesEmulator.put(pipeline,"receiverID",partnerInternalID);
			ServiceUtil.executeService("wm.tn.security:getSigningKeyAndChain",pipeline);

			byte[] signPrivKey = (byte[]) ValuesEmulator.get(pipeline,"key");
		
			byte [][] signCertificateChain =(byte[][]) ValuesEmulator.get(pipeline,"certChain");
			byte [] signCert= (byte[]) ValuesEmulator.get(pipeline, "cert");
				
			profile.setSignCert(signCert);
			profile.setSignCertChain(signCertificateChain);
			profile.setSignPrivateKey(signPrivKey);			
		}
		catch(Exception e){
			EBMSLogger.logDebug("Sign Private key may not be set for the host profile " + hostInternalID);
			EBMSLogger.logWarning(e.getMessage());
		}
		return profile;		
	}

	/**
	 * The roles are reversed here, with the partner as sender and the host as receiver, to find
	 * the host's decryption key and certificate. A null profile is replaced by a new one before
	 * the lookup.
	 */
	public static SecurityProfile addDecryptPrivateCertificateChain(String hostInternalID, String partnerInternalID, SecurityProfile profile){
		try {
			
			if(profile == null){
				profile= new SecurityProfile();
			}					
			IData pipeline = IDataFactory.create();
			ValuesEmulator.put(pipeline,"senderID",partnerInternalID);
			ValuesEmulator.put(pipeline,"receiverID",hostInternalID);
			ServiceUtil.executeService("wm.tn.security:getDecryptionKeyAndCert",pipeline);
			byte[] decryptPrivKey = (byte[]) ValuesEmulator.get(pipeline,"privKey");
			byte [][] decryptCertificateChain =(byte[][]) ValuesEmulator.get(pipeline,"recipientCertChain");
			byte [] decryptCert= (byte[]) ValuesEmulator.get(pipeline, "recipientCert");
				
			profile.setDecryptCertChain(decryptCertificateChain);
			profile.setDecryptCert(decryptCert);
			profile.setDecryptPrivateKey(decryptPrivKey);			
		}
		catch(Exception e){
			EBMSLogger.logDebug("Decrypt Private key may not be set for the host profile " + hostInternalID);
			EBMSLogger.logWarning(e.getMessage());
		}
		return profile;		
	}	
	
	/**
	 * Fetches the partner's verifying certificate chain, with the partner as sender, and stores it
	 * as the sign chain. On failure it logs and returns the profile as created or passed in.
	 */
	public static SecurityProfile addSignCertChain(String hostInternalID, String partnerInternalID, SecurityProfile profile){
		try {
			IData pipeline = IDataFactory.create();
			if(profile == null){
				profile= new SecurityProfile();
			}					
			pipeline = IDataFactory.create();
			ValuesEmulator.put(pipeline,"senderID",partnerInternalID);
			ValuesEmulator.put(pipeline,"receiverID",hostInternalID);
			ServiceUtil.executeService("wm.tn.security:getVerifyingChain",pipeline);
			byte [][] signCertChain =(byte[][]) ValuesEmulator.get(pipeline,"certChain");			
			profile.setSignCertChain(signCertChain);			
		}
		catch(Exception e){
			EBMSLogger.logDebug("Not able to retrieve sign certificateChain for the partner " + partnerInternalID);
			EBMSLogger.logWarning(e.getMessage());
		}
		return profile;
	}
	
	/**
	 * Fetches the chain used to encrypt to the partner, with the host as sender. The chain is read
	 * from the recipientCert output.
	 */
	public static SecurityProfile addEncryptCertChain(String hostInternalID, String partnerInternalID, SecurityProfile profile){
		try {
			if(profile == null){
				profile= new SecurityProfile();
			}	
			IData pipeline = IDataFactory.create();

			ValuesEmulator.put(pipeline,"senderID",hostInternalID);
			ValuesEmulator.put(pipeline,"receiverID",partnerInternalID);
			ServiceUtil.executeService("wm.tn.security:getEncryptionChain",pipeline);
			byte [][] encryptCertChain =(byte[][]) ValuesEmulator.get(pipeline,"recipientCert");
			profile.setEncryptCertChain(encryptCertChain);			
		}
		catch(Exception e){
			EBMSLogger.logDebug("Not able to retrieve encrypt certificateChain for the partner " + partnerInternalID);
			EBMSLogger.logWarning(e.getMessage());
		}
		return profile;
	}
	
	/**
	 * Collects the InternalID of every ID entry in the host profile. A failure part way through
	 * returns the IDs gathered so far, and an early failure returns an empty list.
	 */
	public static ArrayList<String> getHostInternalIds() {
		IData pipeline = IDataFactory.create();
		ArrayList<String> allIDs = new ArrayList<String>();
		try {
			ServiceUtil.executeService("wm.tn.profile:getHostProfile", pipeline);
			Object allProfiles = ValuesEmulator.get(pipeline, "profile");
			IData[] allExternalIDs = (IData[]) ValuesEmulator.get((IData) allProfiles, "ID");
			for (IData id : allExternalIDs) {
				String internalID = (String) ValuesEmulator.get(id, "InternalID");
				allIDs.add(internalID);
			}
		} catch (Exception e) {
			EBMSLogger.logDebug("Not able to retrieve host profile ");
			EBMSLogger.logWarning(e.getMessage());
		}
		return allIDs;
	}
	
	
	/**
	 * Starts from the message's from and to internal IDs. If either one is missing and a PMode is
	 * given, both are re-resolved from the initiator and the responder, and either result may be
	 * null.
	 */
	public static HostAndParnterID getHostAndPartnerID(MessageVO inMessageVO, PMode pmode) {
		String hostID = inMessageVO.getFromPartyInternalId();
		String partnerID = inMessageVO.getToPartyInternalId();
		
		if(hostID == null || partnerID == null) {
			if(pmode != null) {
				hostID = TNUtil.getPartnerId(pmode.getInitiator().getId(), pmode.getInitiator().getType());
				partnerID = TNUtil.getPartnerId(pmode.getResponder().getId(), pmode.getResponder().getType());
			}
		} 
		
		ArrayList<String> allHostIds = TNUtil.getHostInternalIds();
		// Swap the IDs when the partner ID is a host ID or the host ID is not one
		if(allHostIds.contains(partnerID) || !allHostIds.contains(hostID)) {
			String tempId = hostID;
			hostID = partnerID;
			partnerID = tempId;
		} 		
		return new HostAndParnterID(hostID,partnerID);
	}
}
