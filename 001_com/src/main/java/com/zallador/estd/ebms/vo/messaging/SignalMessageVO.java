/*
 * Represents one ebMS 3 SignalMessage: a PullRequest, a Receipt or an Error, either built locally
 * for sending or parsed from an incoming messaging header. The parsing constructor reads
 * MessageId, then decides the signal kind by looking for a PullRequest child first, then Receipt,
 * then Error, and records it in signalName, which most later methods branch on. process hands the
 * work to the matching child VO, and the P-Mode and leg come from the pull request or from the
 * referenced message. persist stores the envelope as a business document. When the referenced user
 * message has duplicate detection on, persist also caches the document's internal id under that
 * message's id, so prepareForSend can later resend the stored reply.
 */
package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.message.packaging.PackagingFactory;
import com.zallador.estd.ebms.message.packaging.core.Messaging;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.tn.TNConstants;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.validation.pmode.PModeValidator;
import com.zallador.estd.ebms.vo.VirtualObjectException;
import com.zallador.estd.ebms.vo.pmode.Authorization;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.tn.doc.BizDocEnvelope;

import java.util.List;

import org.apache.axiom.attachments.Attachments;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.context.MessageContext;

public class SignalMessageVO extends MessageVO implements TNConstants {

  private static final long serialVersionUID = 6277648498270878868L;

  /**
   * Holds "PullRequest", "Receipt" or "Error". The type-string constructor does not set it, so
   * callers must set it with setSignalName before using methods that call signalName.equals.
   */
  private String signalName;

  /**
   * The constructors create only the child VO matching the signal kind and leave the other two
   * null.
   */
  private PullRequestVO pullRequestVO;

  private ReceiptVO receiptVO;

  private ErrorVO errorVO;

  // When set, the reply stored for the duplicate referenced message is resent
  private boolean duplicateReceipt;

  /**
   * Filled only by process for a PullRequest, copied from the pull request VO after it has
   * processed.
   */
  private SOAPEnvelope soapEnvelope;

  public SOAPEnvelope getSoapEnvelope() {
    return soapEnvelope;
  }

  public SignalMessageVO() {
  }

  /**
   * Generates a fresh message id and creates an empty child VO for the given type; any other
   * string leaves all three child VOs null.
   */
  public SignalMessageVO(String messageVOType) {
    messageId = MessageUtil.getMessageId();
    if ("PullRequest".equals(messageVOType)) {
      pullRequestVO = new PullRequestVO();
    } else if ("Receipt".equals(messageVOType)) {
      receiptVO = new ReceiptVO();
    } else if ("Error".equals(messageVOType)) {
      errorVO = new ErrorVO();
    }
  }

  public SignalMessageVO(OMElement ebMessaging) {
    OMElement signalMessageElement = MessageUtil.getGrandChildNameNS(ebMessaging, "SignalMessage", "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
    // get message id
    OMElement ebMessageID = MessageUtil.getFirstGrandChildWithName(signalMessageElement, "MessageId");
    if (ebMessageID != null) {
      this.messageId = ebMessageID.getText();
    }
    // A PullRequest is checked first and needs no RefToMessageId; only Receipts and Errors go
    // through the reference check below.
    OMElement ebPullRequest = MessageUtil.getFirstChildWithName(signalMessageElement, "PullRequest");
    if (ebPullRequest != null) {
      pullRequestVO = new PullRequestVO(ebPullRequest);
      signalName = "PullRequest";
    } else {
      OMElement ebRefToMessageID = MessageUtil.getFirstGrandChildWithName(signalMessageElement, "RefToMessageId");
      if (ebRefToMessageID != null) {
        this.refToMessageId = ebRefToMessageID.getText();
      } else {
        // A missing RefToMessageId does not throw: the object is still built, and the EBMS:0004
        // failure is carried on the VO through the error flag and reason.
        setMessageInError(true);
        setProcessingFailureReason(new EBMSException("EBMS:0004", EBMSLogger.FAC_INBOUND, 3017));
      }

      OMElement ebReceipt = MessageUtil.getFirstChildWithName(signalMessageElement, "Receipt");
      if (ebReceipt != null) {
        receiptVO = new ReceiptVO(ebReceipt);
        signalName = "Receipt";
      } else {
        // Error is only looked for when no Receipt is present; if neither exists, signalName stays
        // null.
        OMElement ebError = MessageUtil.getFirstChildWithName(signalMessageElement, "Error");
        if (ebError != null) {
          errorVO = new ErrorVO(ebError);
          signalName = "Error";
        }
      }
    }
  }

  /**
   * Re-reads MessageId from the context's envelope, overwriting any id set earlier. Unlike the
   * constructor it does not null-check the element, so a header without MessageId ends in a
   * NullPointerException.
   */
  public void lateBinding(MessageContext inMessageContext) {
    OMElement ebMessaging = MessageUtil.getEBMSHeader(inMessageContext.getEnvelope());
    // get message id
    OMElement signalMessageElement = MessageUtil.getGrandChildNameNS(ebMessaging, "SignalMessage", "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
    OMElement ebMessageID = MessageUtil.getFirstGrandChildWithName(signalMessageElement, "MessageId");
    this.messageId = ebMessageID.getText();

    // Selection items are initialized only for a PullRequest whose VO already exists, as the
    // parsing constructor leaves it.
    if ("PullRequest".equals(signalName) && pullRequestVO != null) {
      OMElement ebPullRequest = MessageUtil.getFirstChildWithName(signalMessageElement, "PullRequest");
      pullRequestVO.initializeSelectionItems(ebPullRequest);
    }
  }

  public void setReceiptVO(ReceiptVO receiptVO) {
    this.receiptVO = receiptVO;
  }

  public void setErrorVO(ErrorVO errorVO) {
    this.errorVO = errorVO;
  }

  /**
   * @return the pullRequestVO
   */
  public PullRequestVO getPullRequestVO() {
    return pullRequestVO;
  }

  /**
   * @param pullRequestVO the pullRequestVO to set
   */
  public void setPullRequestVO(PullRequestVO pullRequestVO) {
    this.pullRequestVO = pullRequestVO;
  }

  /**
   * @return the receiptVO
   */
  public ReceiptVO getReceiptVO() {
    return receiptVO;
  }

  /**
   * @param receiptVO the receipt to set
   */
  public void setReceipt(ReceiptVO receiptVO) {
    this.receiptVO = receiptVO;
  }

  /**
   * @return the errorVO
   */
  public ErrorVO getErrorVO() {
    return errorVO;
  }

  /**
   * @param errorVO the error to set
   */
  public void setError(ErrorVO errorVO) {
    this.errorVO = errorVO;
  }

  /**
   * @return the signalName
   */
  public String getSignalName() {
    return signalName;
  }

  /**
   * @param signalName the signalName to set
   */
  public void setSignalName(String signalName) {
    this.signalName = signalName;
  }

  /**
   * @return the messageId
   */
  public String getMessageId() {
    return messageId;
  }

  /**
   * @param messageId the messageId to set
   */
  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  /**
   * @return the refToMessageId
   */
  public String getRefToMessageId() {
    return refToMessageId;
  }

  /**
   * @param refToMessageId the refToMessageId to set
   */
  public void setRefToMessageId(String refToMessageId) {
    this.refToMessageId = refToMessageId;
  }

  /**
   * Always reports no error for any field.
   */
  public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
    return false;
  }

  /**
   * Keeps an existing id and generates one only when messageId is empty.
   */
  public void init() {
    if (StringUtil.isEmptyString(messageId)) {
      setMessageId(MessageUtil.getMessageId());
    }
  }

  /**
   * Always reports the change as accepted.
   */
  public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {
    return true;
  }

  /**
   * Writes the MessageId found in the packaged header into the given VO, not into this object.
   */
  public void updateSignalMessageVO(Messaging ebMess, SignalMessageVO signalMessageVO) {
    OMElement ebMessageId = MessageUtil.getGrandChildNameNS(ebMess.getEbHeaderBlock(), "MessageId", "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
    signalMessageVO.setMessageId(ebMessageId.getText());
  }

  /**
   * The userStatus argument is kept only for inbound flows; outbound flows override it below.
   */
  public BizDocEnvelope persist(SOAPEnvelope envelope, Attachments attachments, String userStatus) throws EBMSException {
    BizDocEnvelope bizDoc = null;
    try {

      // Outgoing requests are always saved as SEND. For replies, an Error is saved directly as
      // SENT, while a Receipt is saved as SEND and later becomes SENT or SEND_ERROR through
      // updateSendStatus.
      if (requestOutFlow) {
        userStatus = "SEND";
      } else if (replyOutFlow) {
        if (signalName.equals("Error")) {
          userStatus = "SENT";
        } else {
          userStatus = "SEND";
        }
      }
      bizDoc = createBizDocEnvelope(envelope, getMessageType(), userStatus);
      // The conversation id is copied so the reply is stored in the same conversation as the
      // message it answers.
      if (refToMessageVO != null) {
        BizDocEnvelope refToMessageBizDoc = refToMessageVO.getMessageBizDoc();
        if (refToMessageBizDoc != null) {
          bizDoc.setConversationId(refToMessageBizDoc.getConversationId());
        }
      }
      messageBizDoc = TNUtil.saveNewBizDoc(envelope, null, bizDoc, "SOAP Envelope");

      // The cache entry for this status and document id is only refreshed when it already exists;
      // it is never created here.
      String cacheKey = CacheManager.getKey(bizDoc.getUserStatus(), bizDoc.getDocumentId());
      if (CacheManager.getInstance().get(cacheKey) != null) {
        CacheManager.getInstance().put(cacheKey, bizDoc.getInternalId());
      }
      // remember this reply for duplicates of the referenced user message
      if ((getRefToMessageVO() instanceof UserMessageVO) && ((UserMessageVO) getRefToMessageVO()).isDuplicateDetectionEnabled()) {
        // The entry is keyed by the referenced message id, the same key prepareForSend reads when
        // resending for a duplicate.
        CacheManager cacheManagerInstance = CacheManager.getInstance();
        cacheManagerInstance.put("Duplicate_Detection", getRefToMessageVO().getMessageId(), bizDoc.getInternalId(), -10000);
      }
      return bizDoc;
    } catch (Exception e) {
      // Any failure, including the save itself, is wrapped in error 3002 with the message id and
      // the cause's text.
      throw new EBMSException(EBMSLogger.FAC_GENERAL, 3002, new String[] { messageId, e.getMessage() }, e);
    }
  }

  public String getMessageType() {
    // The signal name doubles as the document type used by persist.
    return this.signalName;
  }

  /**
   * Process the SignalMessage
   */
  public MessageVO process(MessageContext inMsgContext) throws EBMSException {
    // A PullRequest must pass authorization before processing; a refusal raises EBMS:0004 naming
    // the pull request's MPC.
    if (signalName.equals("PullRequest")) {
      // Authorize
      if (!pullRequestVO.authorize(inMsgContext)) {
        throw new EBMSException("EBMS:0004", EBMSLogger.FAC_GENERAL, 3040, new String[] { pullRequestVO.getMpc() });
      }
      MessageVO messageVO = pullRequestVO.process(inMsgContext);
      // The envelope is copied after processing so getSoapEnvelope exposes what the pull request
      // produced.
      this.soapEnvelope = pullRequestVO.getSoapEnvelope();
      return messageVO;
    } else if (signalName.equals("Receipt")) {
      return receiptVO.process(inMsgContext);
    } else if (signalName.equals("Error")) {
      return errorVO.process(inMsgContext);
    }
    // Returns null when signalName matches none of the three kinds.
    return null;
  }

  /**
   * Only pull requests are authorized; Receipts and Errors return false.
   */
  public boolean supportsAuthorization() {
    if (signalName.equals("PullRequest")) {
      return true;
    }
    return false;
  }

  public boolean supportsErrorReporting() {
    if (signalName.equals("PullRequest")) {
      return true;
    }
    return false;
  }

  /**
   * Always uses the initiator's authorization, whatever the leg; a missing one raises error 3022
   * with the P-Mode id.
   */
  public Authorization getAuthorization(PMode pmode, Leg leg) throws EBMSException {
    Authorization authInfo = null;

    authInfo = pmode.getInitiator().getAuthorization();
    if (authInfo != null) {
      return authInfo;
    } else {
      throw new EBMSException(EBMSLogger.FAC_GENERAL, 3022, new String[] { "Initiator", pmode.getPmodeId() });
    }
  }

  public PMode getPMode() throws EBMSException {
    try {
      // The pull request's P-Mode is validated only when it is non-null and validation is enabled
      // globally; a null P-Mode is returned as is.
      if (signalName.equals("PullRequest")) {
        PMode pmode = pullRequestVO.getPMode();
        PModeValidator validator = new PModeValidator(pmode);
        if (pmode != null && PModeValidator.isEnabled()) {
          validator.validate();
          return pmode;
        }
        return pmode;
      }
      // Receipts and Errors use the P-Mode of the message they reference; without one, error 3050
      // is raised and, like every PModeException here, is rethrown as EBMS:0010.
      if (refToMessageVO == null) {
        throw new PModeException(EBMSLogger.FAC_GENERAL, 3050, new String[] { signalName, messageId });
      }
      return refToMessageVO.getPMode();
    } catch (PModeException e) {
      throw new EBMSException("EBMS:0010", e);
    }
  }

  /**
   * Uses the same source as getPMode, but refToMessageVO is not checked for null here, so it must
   * be set for Receipts and Errors.
   */
  public Leg getLeg(PMode pmode) throws EBMSException {
    try {
      if (signalName.equals("PullRequest")) {
        return pullRequestVO.getLeg(pmode);
      }
      return refToMessageVO.getLeg(pmode);
    } catch (PModeException pe) {
      throw new EBMSException(pe);
    }
  }

  public void preProcess(Leg leg) {
  }

  /**
   * Only a document still at SEND moves on, to SEND_ERROR when the message is in error and
   * otherwise to SENT; any other status is left and not saved.
   */
  public void updateSendStatus(BizDocEnvelope bizDoc) {
    if ("SEND".equals(bizDoc.getUserStatus())) {
      if (messageInError) {
        bizDoc.setUserStatus("SEND_ERROR");
      } else {
        bizDoc.setUserStatus("SENT");
      }
      updateMessageBizDoc(bizDoc);
    }
  }

  BizDocEnvelope getRefToMessageBizDoc() throws Exception {
    // An Error's referenced document is looked up by id without a status filter, and a Receipt's
    // with the receipt status filter. A PullRequest returns its own stored document.
    if (signalName.equals("Error")) {
      return TNUtil.getBizDocWithDocumentId(refToMessageId, null);
    }
    if (signalName.equals("Receipt")) {
      return TNUtil.getBizDocWithDocumentId(refToMessageId, MessageVOUtil.refToMessage_UserStatus_Receipt);
    }
    return this.messageBizDoc;
  }

  /**
   * For an outgoing reply, the referenced message decides whether routing input exists; for an
   * incoming reply, this message does. Pull requests and any other flow return false.
   */
  public boolean isRoutingEnabled(Leg leg) {
    if ((signalName.equals("Receipt") || signalName.equals("Error"))) {
      if (replyOutFlow) {
        return refToMessageVO.containsRoutingInput();
      }
      if (replyInFlow) {
        return this.containsRoutingInput();
      }
    }
    return false;
  }

  public void addRoutingParameters(SOAPEnvelope messageEnvelope) {
    // Declares the WS-Addressing, ebMS multihop and WSS utility namespaces, then adds the To,
    // Action and RoutingInput headers built from the referenced message's stored document.
    if (signalName.equals("Receipt") || signalName.equals("Error")) {
      try {
        messageEnvelope.declareNamespace("http://www.w3.org/2005/08/addressing", "wsa");

        messageEnvelope.declareNamespace("http://docs.oasis-open.org/ebxml-msg/ns/ebms/v3.0/multihop/200902/", "ebInt");

        messageEnvelope.declareNamespace("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "wsu");

        SOAPHeader soapHeader = messageEnvelope.getHeader();
        PackagingFactory.createWSAToElement(soapHeader, signalName);
        PackagingFactory.createWSAActionElement(soapHeader, signalName);
        PackagingFactory.createRoutingInputElement(soapHeader, refToMessageVO.getMessageBizDoc(), signalName);
      } catch (Exception e) {
        // Failures are only logged as warnings, so sending continues without the complete routing
        // headers.
        EBMSLogger.logWarning(e.getMessage());
      }
    }
  }

  public boolean isSplittable() {
    return false;
  }

  /**
   * An Error goes by callback only when the leg does not return errors as the response and at
   * least one of the sender or receiver ErrorsTo lists is non-empty. A Receipt goes by callback
   * for the One-Way/Pull binding or when the leg asks for it. Anything else returns false.
   */
  public boolean getReplyAsCallback(PMode pmode, Leg refToMessageLeg) {
    if (signalName.equals("Error")) {
      if (!PModeUtil.errorAsResponse(refToMessageLeg)) {
        List<String> senderErrorsTo = PModeUtil.senderErrorsTo(refToMessageLeg);
        List<String> receiverErrorsTo = PModeUtil.receiverErrorsTo(refToMessageLeg);
        if ((senderErrorsTo != null && !senderErrorsTo.isEmpty()) || (receiverErrorsTo != null && !receiverErrorsTo.isEmpty())) {
          return true;
        }
      }
    } else if (signalName.equals("Receipt")) {
      String mepBinding = pmode.getMepBinding();
      if ("One-Way/Pull".equals(mepBinding) || PModeUtil.receiptAsCallback(refToMessageLeg)) {
        return true;
      }
    }
    return false;
  }

  public void prepareForSend(MessageContext outMsgContext) throws EBMSException {
    // For a duplicate, the reply cached by persist under the referenced message id is loaded
    // instead of sending a new one. The secured envelope is preferred, with the plain envelope as
    // fallback; the stored document is marked RESENT and the context is flagged to skip the AS4
    // handlers. With no cache entry, nothing changes and the normal send goes ahead.
    if (duplicateReceipt) {
      CacheManager cacheManagerInstance = CacheManager.getInstance();
      String bizdocID = (String) cacheManagerInstance.get("Duplicate_Detection", this.getRefToMessageId());
      if (bizdocID != null) {
        try {
          BizDocEnvelope bizDoc = TNUtil.getBizDocWithInternalId(bizdocID, true);
          String s = TNUtil.getContentPartAsString(bizDoc, "Secured SOAP Envelope");
          if ((s == null) || s.isEmpty()) {
            s = TNUtil.getContentPartAsString(bizDoc, "SOAP Envelope");
          }
          SOAPEnvelope soapEnvelope = MessageUtil.getSOAPEnvelope(s);
          outMsgContext.setEnvelope(soapEnvelope);
          bizDoc.setUserStatus("RESENT");
          updateMessageBizDoc(bizDoc);
          outMsgContext.setProperty("SKIP_AS4_HANDLERS", true);
        } catch (Exception e) {
          throw new EBMSException(e);
        }
      }
    }
  }

  public boolean isDuplicateReceipt() {
    return duplicateReceipt;
  }

  public void setDuplicateReceipt(boolean duplicateReceipt) {
    this.duplicateReceipt = duplicateReceipt;
  }
}
