package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.retry.EBMSRetryEngine;
import com.zallador.estd.ebms.util.retry.RAContainer;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.tn.doc.BizDocEnvelope;

import java.util.HashMap;
import java.util.List;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.context.MessageContext;

/**
 * Handles a receipt signal. It marks the referenced user message as receipt received and stops its
 * retries. Under non-repudiation, it also checks the receipt's references against the signature
 * references of the user message.
 */
public class ReceiptVO implements VirtualObject {
	private static final long serialVersionUID = 2189583048214709229L;
	private List<OMElement> references;
	private OMElement userMessage;


	public OMElement getUserMessage() {
		return userMessage;
	}


	public void setUserMessage(OMElement userMessage) {
		this.userMessage = userMessage;
	}


	/**
	 * References are all grandchildren named "Reference", matched by local name only.
	 */
	public ReceiptVO(OMElement ebReceipt) {
		userMessage = MessageUtil.getFirstChildWithName(ebReceipt,
				"UserMessage");
		references = MessageUtil.getGrandChildrenName(ebReceipt, "Reference");
	}


	public ReceiptVO() {
	}


	public List<OMElement> getReferences() {
		return references;
	}


	public void setReferences(List<OMElement> references) {
		this.references = references;
	}


	@Override
	public boolean errorOccured(String fieldName, Object actualValue, Exception e)
			throws VirtualObjectException {
		return false;
	}


	@Override
	public void init() throws VirtualObjectException {
	}


	@Override
	public boolean variableChanged(String variableName, Object originalValue, Object value)
			throws VirtualObjectException {
		return true;
	}


	/**
	 * Requires MESSAGE_VO, whose refToMessageVO must be set, and PMODE on the context. It always
	 * returns null and reports mismatches as EBMSException.
	 */
	public MessageVO process(MessageContext inMsgContext) throws EBMSException {
		MessageVO messageVO = (MessageVO) inMsgContext.getProperty("MESSAGE_VO");
		PMode pmode = (PMode) inMsgContext.getProperty("PMODE");

		/*
		 * If this point in the code has been reached, then the original userMessage has been sent
		 * successfully.
		 */

		BizDocEnvelope refToMessageBizDoc = messageVO.getRefToMessageVO().getMessageBizDoc();
		// The status update, the processing rule and the end of the retries follow the
		// non-repudiation check, so a receipt that fails it changes none of them.
		MessageVO refToMessageVO = messageVO.getRefToMessageVO();

		// Check the reference elements of the receipt and reference
		// elements of the signature in the UserMessage which has been received

		// Flag to check whether non-repudiation is set to true or false
		boolean nonRepudiation = PModeUtil.isNonRepudationEnabled(refToMessageVO.getLeg(pmode));
		if (nonRepudiation) {

			// List of signature references which were present in the UserMessage
			// for which the receipt was recived
			List<OMElement> umSignatureRefs = getUMSignatureReferences(refToMessageBizDoc);
			// without the signed envelope of the UserMessage no receipt can be checked against it
			if (umSignatureRefs == null) {
				throw new EBMSException("EBMS:0302", EBMSLogger.FAC_INBOUND, 3056, new String[] { messageVO.getMessageId() });
			}

			// Define an int variable usrmsgSignRefCnt and store the count of signature references in
			// usrmsgSignRefCnt
			int usrmsgSignRefCnt = 0;

			HashMap<String, String> umRefURINDigestValues = null;
			// Initialize the usrmsgSignRefCnt with the count of signature references in
			// umSignatureRef
			if (umSignatureRefs != null && !umSignatureRefs.isEmpty()) {
				usrmsgSignRefCnt = umSignatureRefs.size();

				// Define an object of HashMap umRefURINDigestValues
				umRefURINDigestValues = createReferenceMap(umSignatureRefs);
			}

			// Define an int variable rcptRefSignRefCnt and store the count of signature references
			// present in the receipt message
			int rcptRefSignRefCnt = 0;

			if (references != null && !references.isEmpty()) {
				rcptRefSignRefCnt = references.size();
			}

			// The counts must be equal. For example, 3 signed references in the user message
			// against 2 in the receipt gives EBMS:0302 with 3056. When the counts are equal and
			// above zero, the digest map has been built.
			if (usrmsgSignRefCnt != rcptRefSignRefCnt) {
				throw new EBMSException("EBMS:0302",
						EBMSLogger.FAC_INBOUND, 3056, new String[] { messageVO
								.getMessageId() });

			}
			for (int i = 0; i < references.size(); i++) {

				OMElement rcptReference = references.get(i);
				String rcptReferenceURI = MessageUtil.getAttributeValue(rcptReference,
						"URI");

				// Get the value of digest value in receipt message against the URI value from the
				// umRefURINDigestValues hashmap object created earlier
				String umURIDigestValue = umRefURINDigestValues.get(rcptReferenceURI);
				// Check whether the umURIDigestValue is empty or not , if it is empty throw an
				// exception
				if (StringUtil.isEmptyString(umURIDigestValue)) {
					throw new EBMSException("EBMS:0302",
							EBMSLogger.FAC_INBOUND, 3056, new String[] { messageVO
									.getMessageId() });
				}
				// Get the value of digest value in receipt message against the URI value and match
				// it with the digest value present in UserMessage
				OMElement rctDigest = MessageUtil.getFirstChildWithName(rcptReference,
						"DigestValue");
				String rctURIDigestValue = rctDigest == null ? null : rctDigest.getText();
				// Compare the value obtained from the receipt and userMessage and check if they are
				// not equal throw an exception for no signature match
				if (!umURIDigestValue.equals(rctURIDigestValue)) {
					throw new EBMSException("EBMS:0302",
							EBMSLogger.FAC_INBOUND, 3002, new String[] { messageVO
									.getMessageId() });
				}
			}
		}

		refToMessageBizDoc = TNUtil.updateBizDoc(refToMessageBizDoc,
				"RECEIPT_RECEIVED");
		TNUtil.invokeProcessingRule(refToMessageBizDoc);
		refToMessageVO.setMessageBizDoc(refToMessageBizDoc);

		// Kill the scheduled task for the RAContainer for the refToMessageVO
		String refToMessageId = refToMessageVO.getMessageId();
		// The retry container is cached under the referenced message id; killing its task stops
		// further scheduled retries.
		RAContainer container = (RAContainer) CacheManager.getInstance().get(refToMessageId);
		if (container != null) {
			EBMSRetryEngine.killScheduledTask(container);
			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1013, new String[] { refToMessageId });
		}
		return null;
	}


	/**
	 * Returns the signature reference elements (DSIG namespace) found in the secured SOAP envelope
	 * of the referenced UserMessage.
	 * 
	 * @param refToMessageBizDoc
	 * @return
	 */
	private List<OMElement> getUMSignatureReferences(BizDocEnvelope refToMessageBizDoc) {
		List<OMElement> umReferences = null;
		try {
			// Fetch the soap envelope part as a string
			String soapEnvelopeStr = TNUtil.getContentPartAsString(refToMessageBizDoc,
					"Secured SOAP Envelope");

			umReferences = MessageUtil.getGrandChildrenNameNS(MessageUtil
					.toOMElement(soapEnvelopeStr), "Reference",
					"http://www.w3.org/2000/09/xmldsig#");

			return umReferences;
		} catch (Exception e) {
			EBMSLogger.logError(e);
		}

		return umReferences;
	}


	private HashMap<String, String> createReferenceMap(List<OMElement> references) {
		HashMap<String, String> mapOfReferences = new HashMap<String, String>();
		if (references != null && !references.isEmpty()) {

			for (OMElement referenceElement : references) {
				String uri = MessageUtil.getAttributeValue(referenceElement, "URI");
				String digestValue = MessageUtil.getFirstChildWithName(referenceElement,
						"DigestValue").getText();

				// With duplicate URIs, the later digest overwrites the earlier one, so the map can
				// be smaller than the list.
				mapOfReferences.put(uri, digestValue);
			}
		}
		return mapOfReferences;
	}

}
