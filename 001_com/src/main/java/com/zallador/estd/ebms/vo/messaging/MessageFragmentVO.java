/*
 * Holds one fragment of a split ebMS user message, plus the parent user message it belongs to. The
 * first constructor is used on send: the group id is the parent's message id, and the fragment
 * keeps its own message id. The second constructor is used on receive: it reads the fragment
 * fields from the MessageFragment namespace of the Messaging header and turns the href into a
 * single MIME part entry. When sending, prepareForSend attaches the content and sets the
 * pull-queue and receipt-wait flags, which updateSendStatus later turns into a user status. When
 * receiving, persist saves the fragment and process hands it to FragmentManager for joining,
 * returning a receipt signal when the leg asks for one. P-Mode, leg, authorization and
 * conversation lookups all go through the wrapped userMessageVO, so it must be set before they are
 * called.
 */
package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.message.packaging.mf.MessageFragmentHeader;
import com.zallador.estd.ebms.message.payload.Payload;
import com.zallador.estd.ebms.message.payload.PayloadResolver;
import com.zallador.estd.ebms.splitnjoin.FragmentManager;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.validation.SpecValidator;
import com.zallador.estd.ebms.vo.VirtualObjectException;
import com.zallador.estd.ebms.vo.pmode.Authorization;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.zallador.estd.ebms.vo.pmode.Splitting;
import com.wm.app.tn.doc.BizDocEnvelope;

import java.util.ArrayList;
import java.util.List;

import org.apache.axiom.attachments.Attachments;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.context.MessageContext;

/**
 * Message type for one fragment; most routing, authorization and callback hooks are switched off
 * here, and the behaviour that matters is joining, persistence and status tracking.
 */
public class MessageFragmentVO extends MessageVO {
	private static final long serialVersionUID = -3462806905737936766L;
	/**
	 * Raw href from the MessageFragment element, possibly with a "cid:" prefix; getPartInfo turns
	 * it into the part id.
	 */
	private String href;
	/**
	 * Shared by all fragments of one message: on send it is the parent's message id, on receive it
	 * is the GroupId text.
	 */
	private String groupID;
	/**
	 * Kept as the text read from the header and never parsed into a number here.
	 */
	private String fragmentCount;
	private String fragmentNumber;
	private String fragmentAction;
	/**
	 * Text of the MessageSize element; getMessageSize reports "0" while this is empty.
	 */
	private String messageSize;
	private MessageFragmentHeader  messageFragmentHeader;
	/**
	 * Built by getPartInfo, so it holds at most one MIME PART entry unless setPartInfo replaces
	 * it.
	 */
	private PartInfo[] partInfo;
	/**
	 * Matched to partInfo by index; addPayloads only reads index 0. Both setContent and
	 * setPartContent write this field.
	 */
	private Object[] partContent;
	private UserMessageVO userMessageVO;
	private String action; 
	/**
	 * Set by prepareForSend when the leg asks for receipts, and read by updateSendStatus to choose
	 * WAIT_FOR_RECEIPT over SENT.
	 */
	private boolean waitForReceipt;
	private String compressionAlgorithm;
	private String compressedMessageSize;
	/**
	 * Set by prepareForSend for One-Way/Pull bindings; updateSendStatus then moves an outbound
	 * SUBMITTED fragment to QUEUED instead of a final status.
	 */
	private boolean queueForPull;
	
	/**
	 * @return the queueForPull
	 */
	public boolean isQueueForPull() {
		return queueForPull;
	}
	/**
	 * @param queueForPull the queueForPull to set
	 */
	public void setQueueForPull(boolean queueForPull) {
		this.queueForPull = queueForPull;
	}
	/**
	 * @return the href
	 */
	public String getHref() {
		return href;
	}
	/**
	 * @param href the href to set
	 */
	public void setHref(String href) {
		this.href = href;
	}
	/**
	 * @return the groupID
	 */
	public String getGroupID() {
		return groupID;
	}
	/**
	 * @param groupID the groupID to set
	 */
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	
	/**
	 * @return the fragmentCount
	 */
	public String getFragmentCount() {
		return fragmentCount;
	}
	/**
	 * @param fragmentCount the fragmentCount to set
	 */
	public void setFragmentCount(String fragmentCount) {
		this.fragmentCount = fragmentCount;
	}
	/**
	 * @return the fragmentNumber
	 */
	public String getFragmentNumber() {
		return fragmentNumber;
	}
	/**
	 * @param fragmentNumber the fragmentNumber to set
	 */
	public void setFragmentNumber(String fragmentNumber) {
		this.fragmentNumber = fragmentNumber;
	}
	/*
	 * This Constructor is used for creating the Message Fragment XML for Send messages. 
	 *  
	 */
	public MessageFragmentVO(UserMessageVO userMessageVO, String messageId) {
		this.userMessageVO = userMessageVO;
		this.messageId = messageId;
		// Every fragment built from the same parent gets the parent's id as its group id, while
		// messageId stays unique to each fragment.
		groupID = userMessageVO.getMessageId();
		// The party ids are copied so this fragment can be addressed and stored like its parent.
		setToPartyInternalId(userMessageVO.getToPartyInternalId());
		setFromPartyInternalId(userMessageVO.getFromPartyInternalId());
	}
	
	/*
	 * This Constructor is used for creating the Message Fragment from the XML for Receive 
	 * messages. 
	 *  
	 */
	public MessageFragmentVO(OMElement messagingHeaderElement) throws EBMSException {
		//	Create a UserMessageVO from the Messaging header of the XML.
		// This UserMessageVO will be used for joining of the message fragments.
		OMElement ebUserMessageElem = MessageUtil.getGrandChildNameNS(messagingHeaderElement,
				"UserMessage", "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		// The UserMessage element may be missing. In that case userMessageVO stays null, but the
		// messageId assignment at the end of this constructor still reads it.
		if (ebUserMessageElem != null) {
			userMessageVO = new UserMessageVO(messagingHeaderElement);
			setToPartyInternalId(userMessageVO.getToPartyInternalId());
			setFromPartyInternalId(userMessageVO.getFromPartyInternalId());
		}
		OMElement messageFragmentElem = MessageUtil.getGrandChildNameNS(messagingHeaderElement,
				"MessageFragment", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
		if (messageFragmentElem != null) {
			// The href names the MIME part that carries this fragment's bytes; it is converted to
			// partInfo at the end of the constructor.
			href = MessageUtil.getAttributeValue(messageFragmentElem, "href");
		}
		
		OMElement groupIDElem = MessageUtil.getGrandChildNameNS(messagingHeaderElement,
				"GroupId", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
		// GroupId is read without a null check, so the header must contain it.
		groupID = groupIDElem.getText();
		
		OMElement messageSizeElem = MessageUtil.getGrandChildNameNS(messagingHeaderElement,
				"MessageSize", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
		
		if (messageSizeElem != null) {
			messageSize = messageSizeElem.getText();
		} 
		OMElement fragmentCountElem = MessageUtil.getGrandChildNameNS(messagingHeaderElement,
				"FragmentCount", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
		if (fragmentCountElem != null) {
			fragmentCount = fragmentCountElem.getText();
		}

		OMElement fragmentNumElem = MessageUtil.getGrandChildNameNS(messagingHeaderElement,
				"FragmentNum", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
		// FragmentNum, like GroupId, must be present; the other MessageFragment children are
		// optional.
		fragmentNumber = fragmentNumElem.getText();

		OMElement messageHeaderElem = MessageUtil.getGrandChildNameNS(messagingHeaderElement,
				"MessageHeader", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
		if (messageHeaderElem != null) {

			OMElement contentTypeElem = MessageUtil.getGrandChildNameNS(messageHeaderElem,
					"Content-Type", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
			OMElement boundaryElem = MessageUtil.getGrandChildNameNS(messageHeaderElem,
					"Boundary", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
			OMElement typeElem = MessageUtil.getGrandChildNameNS(messageHeaderElem,
					"Type", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
			OMElement startElem = MessageUtil.getGrandChildNameNS(messageHeaderElem,
					"Start", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
			OMElement contentDescriptionElem = MessageUtil.getGrandChildNameNS(messageHeaderElem,
					"Content-Description", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");

			// This default applies only when no Content-Type child is present inside
			// MessageHeader.
			String contentType = "Multipart/Related";
			if(contentTypeElem != null) 
				contentType = contentTypeElem.getText();
			// Boundary and Type are mandatory once a MessageHeader element exists, because getText
			// is called on them directly.
			String boundary = boundaryElem.getText();
			String type = typeElem.getText();
			// When Start is absent it falls back to the Type value. For example, Type "text/xml"
			// with no Start gives start "text/xml".
			String start = startElem != null ? startElem.getText() : type;
			String contentDescp = "";
			if(contentDescriptionElem != null)
				contentDescp = contentDescriptionElem.getText();

			messageFragmentHeader = new MessageFragmentHeader(contentType, boundary, type, start, contentDescp);
		}

		OMElement actionElem = MessageUtil.getGrandChildNameNS(messagingHeaderElement,
				"Action", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
		if (actionElem != null) {
			action = actionElem.getText();
		}

		OMElement compressionAlgorithmElem = MessageUtil.getGrandChildNameNS(messagingHeaderElement,
				"CompressionAlgorithm", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
		if (compressionAlgorithmElem != null) {
			compressionAlgorithm = compressionAlgorithmElem.getText();
		}
		OMElement compressedMessageSizeElem = MessageUtil.getGrandChildNameNS(messagingHeaderElement,
				"CompressedMessageSize", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
		if (compressedMessageSizeElem != null) {
			compressedMessageSize = compressedMessageSizeElem.getText();
		}
		
		// An empty href gives a zero-length array, not null, so persist still goes into payload
		// resolution, but with no parts.
		partInfo =  getPartInfo(href);
		// On receive the message id comes from the embedded user message and not from a separate
		// fragment id.
		messageId = userMessageVO.getMessageId();
	}
	
	/**
	 * @return the partInfo for the given href
	 */
	public static PartInfo[] getPartInfo(String hrefValue) {
		// Example: "cid:frag1@host" is cut after the first colon, so the id becomes "frag1@host".
		// An href without the prefix is used unchanged.
		if (!StringUtil.isEmptyString(hrefValue)) {
			PartInfo[] partInfo = new PartInfo[1];
			PartInfo partInfoVO = new PartInfo();
			
			if (hrefValue.startsWith("cid:")) {
				// Strip the "cid:" prefix
				hrefValue = hrefValue.substring(hrefValue.indexOf(':') + 1);
			}
			partInfoVO.setId(hrefValue);
			partInfoVO.setType("MIME PART");
			partInfo[0] = partInfoVO;
			return partInfo;
		}
		return new PartInfo[0];
	}
	
	/**
	 * @return the userMessageVO
	 */
	public UserMessageVO getUserMessageVO() {
		return userMessageVO;
	}
	/**
	 * @param userMessageVO the userMessageVO to set
	 */
	public void setUserMessageVO(UserMessageVO userMessageVO) {
		// The party ids are refreshed together with the user message, so they cannot drift from
		// it.
		this.userMessageVO = userMessageVO;
		setToPartyInternalId(userMessageVO.getToPartyInternalId());
		setFromPartyInternalId(userMessageVO.getFromPartyInternalId());
	}

	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#getAuthorization
	 */
	@Override
	public Authorization getAuthorization(PMode pmode, Leg leg) throws EBMSException {
		// Fragments carry no P-Mode data of their own, so authorization and leg lookups use the
		// parent user message.
		return userMessageVO.getAuthorization(pmode, leg);
	}
	
	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#getLeg(com.zallador.estd.ebms.vo.pmode.PMode)
	 */
	@Override
	public Leg getLeg(PMode pmode) throws EBMSException {
		return userMessageVO.getLeg(pmode);
	}

	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#getMessageId()
	 */
	@Override
	public String getMessageId() {
		return messageId;
	}

	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#getMessageType()
	 */
	@Override
	public String getMessageType() {
		return "MessageFragment";
	}

	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#getPMode()
	 */
	@Override
	public PMode getPMode() throws EBMSException {
		// The P-Mode is passed to validatePMode on every call before being returned, and process
		// depends on this for its Splitting lookup.
		PMode pmode = userMessageVO.getPMode();
		PModeUtil.validatePMode(pmode);
		return pmode;
	}

	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#getRefToMessageId()
	 */
	@Override
	public String getRefToMessageId() {
		// A fragment does not reply to another message, so it has no reference id.
		return null;
	}

	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#updateSendStatus(com.wm.app.tn.doc.BizDocEnvelope)
	 */
	@Override
	public void updateSendStatus(BizDocEnvelope bizDoc) {
		// Worked cases: SUBMITTED with queueForPull and an outbound request becomes QUEUED.
		// SUBMITTED without pull, or QUEUED, becomes SEND_ERROR, WAIT_FOR_RECEIPT or SENT, in that
		// order of priority. Any other status is left alone and the bizdoc is not updated.
		boolean updated = false;
		String userStatus = bizDoc.getUserStatus();
		if ("SUBMITTED".equals(userStatus)
				&& (isQueueForPull() && isRequestOutFlow())) {
			bizDoc.setUserStatus("QUEUED");
			updated = true;
		} else if ("SUBMITTED".equals(userStatus)
				|| "QUEUED".equals(userStatus)) {
			if (messageInError) {
				bizDoc.setUserStatus("SEND_ERROR");
			} else if (waitForReceipt) {
				bizDoc.setUserStatus("WAIT_FOR_RECEIPT");
			} else {
				bizDoc.setUserStatus("SENT");
			}
			updated = true;
		}
		if (updated) {
			// The stored bizdoc is only written back when the status actually changed.
			updateMessageBizDoc(bizDoc);
		}
	}

	@Override
	public void prepareForSend(MessageContext outMsgContext) throws EBMSException {
		//Add the payload
		if(partContent != null) {
			// The payload is only attached when content was supplied through setContent or
			// setPartContent.
			addPayloads(outMsgContext);
		}
		// The PMODE and PMODE_LEG context properties must already be set and of these types, or
		// the casts and calls below fail.
		PMode pmode = (PMode) outMsgContext.getProperty("PMODE");
		if("One-Way/Pull".equals(pmode.getMepBinding())) {
			setQueueForPull(true);
		}
		Leg leg = (Leg) outMsgContext.getProperty("PMODE_LEG");
		if (PModeUtil.isSendReceiptEnabled(leg)) {
			// These flags only take effect later, in updateSendStatus, so prepareForSend has to
			// run before the status update.
			waitForReceipt = true;
		}
	}

	/**
	 * @param outMsgContext
	 * @throws EBMSException
	 */
	private void addPayloads(MessageContext outMsgContext) throws EBMSException {
		// Only the first part is attached. It must exist in both partInfo and partContent, and a
		// part whose type is not MIME PART is silently skipped.
		int partContentIndex = 0;
		String partType = partInfo[partContentIndex].getType();
		String partId = partInfo[partContentIndex].getId();
		if("MIME PART".equals(partType)) {
			MessageContextUtil.addAsMIMEAttachment(outMsgContext, partContent[0], partInfo[0], partId);
		}
	}
	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#lateBinding(org.apache.axis2.context.MessageContext)
	 */
	@Override
	public void lateBinding(MessageContext inMsgContext) {
		// The user message fields are filled again from the UserMessage element in the inbound
		// SOAP header, for data that is only available once the envelope is read.
		SOAPEnvelope envelope = inMsgContext.getEnvelope();
		OMElement ebUserMessageElem = MessageUtil.getGrandChildNameNS(envelope.getHeader(),
				"UserMessage", "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		userMessageVO.initializeMessageFields(ebUserMessageElem);
	}

	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#persist
	 */
	@Override
	public BizDocEnvelope persist(SOAPEnvelope envelope, Attachments attachments,
			String userStatus) throws EBMSException {
		// A null partInfo leaves payloads null, and null is then passed to saveNewBizDoc.
		ArrayList<Payload> payloads = null;
		if (partInfo != null) {
			payloads = resolvePayloads(envelope, attachments);
		}
		
		// Outbound requests are always stored as SUBMITTED, whatever status the caller passed in,
		// so updateSendStatus can later move them forward.
		if (requestOutFlow) {
			userStatus = "SUBMITTED";
		}
		BizDocEnvelope bizDocEnvelope;
		try {
		    // Create Bizdoc envelope
			bizDocEnvelope = createBizDocEnvelope(envelope, getMessageType(), userStatus);

			//set the conversation id in the bizdoc
			bizDocEnvelope.setConversationId(userMessageVO.getConversationId());

			//call the TNUtil SavenewBizdoc to save the message fragment
			messageBizDoc = TNUtil.saveNewBizDoc(envelope, payloads, bizDocEnvelope,
					"SOAP Envelope");
		} catch (EBMSException eb) {
			// EBMSExceptions are rethrown unchanged. Any other failure is wrapped with code 3002,
			// and the message id and cause message go in as arguments.
			throw eb;
		} catch (Exception e) {
			throw new EBMSException(EBMSLogger.FAC_GENERAL, 3002, new String[] { messageId, e.getMessage() }, e);
		}
		
		// The saved bizdoc is also kept in messageBizDoc, the same object updateSendStatus later
		// writes back through updateMessageBizDoc.
		return messageBizDoc;
	}
	
	/**
	 * @param messageEnvelope
	 * @param attachments
	 * @throws EBMSException 
	 */
	protected ArrayList<Payload> resolvePayloads(SOAPEnvelope messageEnvelope,
			Attachments attachments) throws EBMSException {
		// The resolver is told whether this is an outbound request, and records resolution errors
		// on each payload instead of throwing them.
		PayloadResolver resolver = new PayloadResolver(partInfo, messageEnvelope,
				attachments, isRequestOutFlow());
		// Resolve all the payload references.
		ArrayList<Payload> payloads = resolver.resolveAllPayload();
		//Check if any error has happened while resolving the payload for
		// processing. Any runtime errors encountered while resolving the
		// payload are saved with the payload object.
		for (Payload payload : payloads) {
			if (payload.isPayloadInError()) {
				EBMSException failureReason = payload.getProcessingFailureReason();
				String errorCode = failureReason.getErrorCode();
				// Only EBMS:0011 and EBMS:0303 stop processing. Any other payload error is logged,
				// and that payload is still returned with its error flag set.
				if ("EBMS:0011".equals(errorCode) || "EBMS:0303".equals(errorCode)) {
					throw failureReason;
				} else {
					EBMSLogger.logError(failureReason);
				}
			}
		}
		return payloads;
	}

	/**
	 * Does nothing for message fragments.
	 * @param leg the P-Mode leg which deals with this message 
	 * @throws EBMSException 
	 */
	@Override
	public void preProcess(Leg leg) throws EBMSException {
		

	}
	
	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#process(org.apache.axis2.context.MessageContext)
	 */
	@Override
	public MessageVO process(MessageContext inMsgContext) throws EBMSException {
		
		// The join interval is null when the P-Mode has no Splitting section. FragmentManager then
		// gets this fragment, the parent user message and a new validator.
		SpecValidator validator = new SpecValidator();
		Splitting splitting = getPMode().getSplitting();
		String joinInterval = (splitting != null) ? splitting.getJoinInterval() : null;
		FragmentManager.handleFragment(this,joinInterval,getUserMessageVO(),validator);
		
		SOAPEnvelope envelope = inMsgContext.getEnvelope();
		Leg leg = (Leg)inMsgContext.getProperty("PMODE_LEG");
		//  Check if Reply is required or not
		boolean sendReceipt = PModeUtil.isSendReceiptEnabled(leg);
		List<OMElement> signatureReferences = null;
		OMElement messageFragmentElement = null;
		if (sendReceipt) {
			boolean nonRepudiation = PModeUtil.isNonRepudationEnabled(leg);
			// If non repudiation Receipt is expected, get the
			// Signaturereference of the message.
			if (nonRepudiation) {
				// A non-repudiation receipt is built from the envelope's signature references. A
				// plain receipt uses the first UserMessage element instead.
				signatureReferences = MessageUtil.getSignatureReferences(envelope);
			} else {
				// Get the ebMS header for processing.
				messageFragmentElement = MessageUtil.getFirstGrandChildWithName(envelope,
						"UserMessage");
			}
			//	Create the ebMS message to be sent as reply.
			SignalMessageVO signalMessageVO = MessageVOFactory.createReceiptMessageVO(this,signatureReferences, messageFragmentElement);
			// The leg asks for a receipt, so failing to build one is an error (code 3000) rather
			// than a silent no-reply.
			if (signalMessageVO != null) {
				return signalMessageVO;
			} else {
				throw new EBMSException(EBMSLogger.FAC_INBOUND, 3000, new String[] { messageId });
			}
		}
		
		// Null means no reply message is sent for this fragment.
		return null;
	}
	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#getReplyAsCallback(com.zallador.estd.ebms.vo.pmode.PMode, com.zallador.estd.ebms.vo.pmode.Leg)
	 */
	@Override
	public boolean getReplyAsCallback(PMode pmode, Leg refToMessageLeg) {
		return false;
	}

	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#supportsAuthorization()
	 */
	@Override
	public boolean supportsAuthorization() {
		return false;
	}
	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#supportsErrorReporting()
	 */
	@Override
	public boolean supportsErrorReporting() {
		return true;
	}

	/**
	 * A fragment has no referenced message, so there is no such bizdoc to look up.
	 */
	@Override
	BizDocEnvelope getRefToMessageBizDoc() throws Exception {
		return null;
	}

	/**
	 * @param partContent The partContent to set.
	 */
	public void setContent(Object[] partContent) {
		// Writes the same field as setPartContent; the two setter names are interchangeable.
		this.partContent = partContent;
	}
	/**
	 * @return Returns the partContent.
	 */
	public Object[] getContent() {
		return partContent;
	}
	/**
	 * @return Returns the partInfo.
	 */
	@Override
	public PartInfo[] getPartInfo() {
		return partInfo;
	}
	/**
	 * @param partInfo The partInfo to set.
	 */
	public void setPartInfo(PartInfo[] partInfo) {
		this.partInfo = partInfo;
	}
	/**
	 * @return Returns the fragmentAction.
	 */
	public String getFragmentAction() {
		return fragmentAction;
	}
	/**
	 * @param fragmentAction The fragmentAction to set.
	 */
	public void setFragmentAction(String fragmentAction) {
		this.fragmentAction = fragmentAction;
	}
	/**
	 * @return Returns the partContent.
	 */
	public Object[] getPartContent() {
		return partContent;
	}
	/**
	 * @param partContent The partContent to set.
	 */
	@Override
	public void setPartContent(Object[] partContent) {
		this.partContent = partContent;
	}
	/**
	 * @return Returns the waitForReceipt.
	 */
	public boolean isWaitForReceipt() {
		return waitForReceipt;
	}
	/**
	 * @param waitForReceipt The waitForReceipt to set.
	 */
	public void setWaitForReceipt(boolean waitForReceipt) {
		this.waitForReceipt = waitForReceipt;
	}
	/**
	 * @return the messageSize
	 */
	public String getMessageSize() {
		// Example: a missing or empty MessageSize element gives "0" here, while the field itself
		// stays empty.
		String retSize = "0";
		if(!StringUtil.isEmptyString(messageSize))
			retSize = messageSize;
		return retSize;
	}
	/**
	 * @param messageSize the messageSize to set
	 */
	public void setMessageSize(String messageSize) {
		this.messageSize = messageSize;
	}
	/**
	 * @return the messageFragmentHeader
	 */
	public MessageFragmentHeader getMessageFragmentHeader() {
		return messageFragmentHeader;
	}
	/**
	 * @param messageFragmentHeader the messageFragmentHeader to set
	 */
	public void setMessageFragmentHeader(MessageFragmentHeader messageFragmentHeader) {
		this.messageFragmentHeader = messageFragmentHeader;
	}
	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * @see com.zallador.estd.ebms.vo.messaging.BaseVO#addRoutingParameters(org.apache.axiom.soap.SOAPEnvelope)
	 */
	@Override
	public void addRoutingParameters(SOAPEnvelope messageEnvelope) {
	}

	/**
	 * @see com.zallador.estd.ebms.vo.messaging.BaseVO#isRoutingEnabled(com.zallador.estd.ebms.vo.pmode.Leg)
	 */
	@Override
	public boolean isRoutingEnabled(Leg leg) {
		return false;
	}
	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#isSplittable()
	 */
	@Override
	public boolean isSplittable() {
		// A fragment is already the product of splitting and is never split again.
		return false;
	}
	/**
	 * @return the compressionAlgorithm
	 */
	public String getCompressionAlgorithm() {
		return compressionAlgorithm;
	}
	/**
	 * @param compressionAlgorithm the compressionAlgorithm to set
	 */
	public void setCompressionAlgorithm(String compressionAlgorithm) {
		this.compressionAlgorithm = compressionAlgorithm;
	}
	/**
	 * @return the compressedMessageSize
	 */
	public String getCompressedMessageSize() {
		return compressedMessageSize;
	}
	/**
	 * @param compressedMessageSize the compressedMessageSize to set
	 */
	public void setCompressedMessageSize(String compressedMessageSize) {
		this.compressedMessageSize = compressedMessageSize;
	}
	/**
	 * @return the conversation id of the user message
	 */
	public String getConversationId() {
		// Read from the parent, so it requires userMessageVO to be set.
		return userMessageVO.getConversationId();
	}
	/**
	 * * @see com.zallador.estd.ebms.vo.messaging.BaseVO#init()
	 */
	@Override
	public void init() throws VirtualObjectException {
	}
	/**
	 * @throws VirtualObjectException 
	 * @see com.zallador.estd.ebms.vo.messaging.BaseVO#errorOccured
	 */
	@Override
	public boolean errorOccured(String method,Object arg, Exception e) throws VirtualObjectException {
		return false;
	}
	/**
	 * @see com.zallador.estd.ebms.vo.messaging.BaseVO#variableChanged
	 */
	@Override
	public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {
		// Reports every variable change as accepted, while errorOccured reports that no error was
		// handled.
		return true;
	}
	/**
	 * @see com.zallador.estd.ebms.vo.messaging.MessageVO#isRetryValid()
	 */
	@Override
	public boolean isRetryValid() {
		return true;
	}
	
	@Override
	public void updateCacheForTwoWay(){
		// getMepBinding must be non-null here, because equals is called on its result.
		if (userMessageVO.getMepBinding()
				.equals("Two-Way/PushPull")
				&& isRequestInFlow()) {
			// A small copy holding only party, conversation and P-Mode ids is cached, not the full
			// parent message.
			UserMessageVO messageVO = new UserMessageVO();
			messageVO.setFromPartyId(userMessageVO.getFromPartyId());
			messageVO.setFromPartyIdType(userMessageVO.getFromPartyIdType());
			messageVO.setToPartyId(userMessageVO.getToPartyId());
			messageVO.setToPartyIdType(userMessageVO.getToPartyIdType());
			messageVO.setConversationId(userMessageVO.getConversationId());
			// Using the group id as the message id makes the cached entry stand for the whole
			// joined message. For group "g1" the key becomes "Two-Way/PushPull_g1".
			messageVO.setMessageId(getGroupID());
			messageVO.setPmodeId(userMessageVO.getPmodeId());
			CacheManager.getInstance().put(
					"Two-Way/PushPull_" + getGroupID(),
					messageVO);

		}
		
	}

}
