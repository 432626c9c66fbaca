package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.security.SecurityUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.pmode.Authorization;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.zallador.estd.ebms.vo.pmode.Security;
import com.wm.app.tn.doc.BizDocEnvelope;

import org.apache.axiom.attachments.Attachments;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.context.MessageContext;
import org.apache.rampart.util.Axis2Util;
import org.apache.ws.security.WSSecurityException;
import org.w3c.dom.Document;

/**
 * Abstract base for ebMS message value objects. It holds the flow direction flags, the internal
 * party ids, the error state and the BizDocEnvelope the message was persisted as. Subclasses
 * supply the PMode and leg lookup, persistence and processing.
 */
public abstract class MessageVO implements VirtualObject {

    double soapVersion;

    String refToMessageId;

    MessageVO refToMessageVO;

    protected String messageId;

    boolean requestOutFlow;

    boolean requestInFlow;

    boolean replyOutFlow;

    boolean replyInFlow;

    boolean replyAsCallback;

    String fromPartyInternalId;

    String toPartyInternalId;

    boolean messageInError;

    boolean containsRoutingParameters;

    EBMSException processingFailureReason;

    BizDocEnvelope messageBizDoc;

    boolean route;

    private static final long serialVersionUID = -127919693607190740L;

    /**
     * Method authorizes the message based on the User Name / Password from the
     * security header against the ones configured in the PMode
     *
     * @param inMsgContext
     * @return boolean
     * @throws EBMSException
     */
    public boolean authorize(MessageContext inMsgContext) throws EBMSException {
        PMode pmode = (PMode) inMsgContext.getProperty("PMODE");
        Leg leg = getLeg(pmode);
        Security security = leg.getSecurity();
        if (security != null) {
            // Boolean.valueOf on a string gives true only for "true" in any case. Any other value,
            // including null, skips the credential check, and the method returns true.
            boolean pmodeAuthorize = Boolean.valueOf(security.getPmodeAuthorize());
            if (pmodeAuthorize) {
                // Set before the envelope is converted so that the conversion builds a DOOM
                // document. The flag is not reset in this method.
                Axis2Util.useDOOM(true);
                Document soapDoc = null;
                try {
                    soapDoc = Axis2Util.getDocumentFromSOAPEnvelope(inMsgContext.getEnvelope(), true);
                    // The cast assumes the security header comes back as a SOAPHeaderBlock. Any
                    // other type throws ClassCastException, which is not caught here.
                    SOAPHeaderBlock secHeader = (SOAPHeaderBlock) SecurityUtil.getSecurityHeader(soapDoc, "ebms");
                    String userName = MessageUtil.getGrandChildValue(secHeader, "Username");
                    String password = MessageUtil.getGrandChildValue(secHeader, "Password");
                    Authorization authorization;
                    // On the server side the incoming message comes from the PMode initiator, so
                    // the initiator's credentials are compared. On the client side the responder's
                    // credentials are compared.
                    if (inMsgContext.isServerSide()) {
                        authorization = pmode.getInitiator().getAuthorization();
                    } else {
                        authorization = pmode.getResponder().getAuthorization();
                    }
                    // A missing username or password fails. Both values must match exactly,
                    // including case.
                    if (userName == null || !userName.equals(authorization.getUsername()) || password == null
                            || !password.equals(authorization.getPassword())) {
                        return false;
                    }
                    return true;
                } catch (WSSecurityException e) {
                    throw new EBMSException(e);
                }
            }
        }
        // Reached when the leg has no security block or when PMode authorization is not switched
        // on.
        return true;

    }

    /**
     * This method creates a BizDocEnvelope for this message.
     *
     * @param envelope
     * @param msgVOType
     * @param userStatus
     * @return BizDocEnvelope
     * @throws Exception
     */

    public BizDocEnvelope createBizDocEnvelope(SOAPEnvelope envelope, String msgVOType, String userStatus) throws Exception {
        BizDocEnvelope bdEnvelope = TNUtil.createBizDocEnv(envelope, msgVOType);
        // The BizDoc document id is always the message id. Sender and receiver are set only when
        // the internal ids are non-empty, so otherwise createBizDocEnv's values stay.
        bdEnvelope.setDocumentId(messageId);
        String senderId = fromPartyInternalId;
        if (!StringUtil.isEmptyString(senderId)) {
            bdEnvelope.setSenderId(senderId);
        }
        String receiverId = toPartyInternalId;
        if (!StringUtil.isEmptyString(receiverId)) {
            bdEnvelope.setReceiverId(receiverId);
        }
        // An explicit non-empty userStatus always wins. Without one, inbound messages (request or
        // reply in-flow) get MESSAGE_IN_ERROR or RECEIVED, and everything else gets NEW.
        if (StringUtil.isEmptyString(userStatus)) {
            if (requestInFlow || replyInFlow) {
                if (messageInError) {
                    userStatus = "MESSAGE_IN_ERROR";
                } else {
                    userStatus = "RECEIVED";
                }
            }
        }

        if (StringUtil.isEmptyString(userStatus)) {
            userStatus = "NEW";
        }
        bdEnvelope.setUserStatus(userStatus);
        return bdEnvelope;
    }

    /**
     * Get authorization params from PMode
     *
     * @param pmode
     * @param leg
     * @return Authorization
     * @throws EBMSException
     */
    public abstract Authorization getAuthorization(PMode pmode, Leg leg) throws EBMSException;

    public String getFromPartyInternalId() {
        return fromPartyInternalId;
    }

    public abstract Leg getLeg(PMode pmode) throws EBMSException;

    public abstract String getMessageId();

    public abstract String getMessageType();

    /**
     * Method returns a handle to PMode associated with the message VO
     *
     * @return PMode
     */
    public abstract PMode getPMode() throws EBMSException;

    /**
     * Method returns message id of the message referenced
     *
     * @return String
     */
    public abstract String getRefToMessageId();

    /**
     * Method returns handle to RefToMessageVO
     *
     * @return MessageVO
     */
    public MessageVO getRefToMessageVO() {
        return refToMessageVO;
    }

    /**
     * Method returns SOAP version the message VO is being exchanged in
     *
     * @return double
     */
    public double getSoapVersion() {
        return soapVersion;
    }

    /**
     * Updates the BizDocEnvelope associated with this message with the processing
     * status
     *
     * @param bizDoc
     */

    public abstract void updateSendStatus(BizDocEnvelope bizDoc);

    /**
     * The processing rule is invoked only after the BizDoc update call and after this VO holds the
     * document, so getMessageBizDoc already returns it when the rule runs.
     */
    void updateMessageBizDoc(BizDocEnvelope bizDoc) {
        TNUtil.updateBizDoc(bizDoc);
        setMessageBizDoc(bizDoc);
        TNUtil.invokeProcessingRule(bizDoc);
    }

    /**
     * Moves a received BizDoc to its processed or in-error status
     *
     * @param bizDoc
     */
    public void updateReceiveStatus(BizDocEnvelope bizDoc) {
        // A null document is ignored. Only a document still at RECEIVED is moved and saved; any
        // other status is left as it is.
        if (bizDoc != null) {
            String userStatus = bizDoc.getUserStatus();
            if ("RECEIVED".equals(userStatus)) {
                if (messageInError) {
                    bizDoc.setUserStatus("MESSAGE_IN_ERROR");
                } else {
                    bizDoc.setUserStatus("PROCESSED");
                }
                updateMessageBizDoc(bizDoc);
            }
        }
    }

    /**
     * Moves a received BizDoc to its routed or in-error status
     *
     * @param messageBizDoc
     */
    public void updateRouteStatus(BizDocEnvelope messageBizDoc) {
        // This is the same transition as updateReceiveStatus, except that success becomes ROUTED.
        // The argument must be non-null.
        String userStatus = messageBizDoc.getUserStatus();
        if ("RECEIVED".equals(userStatus)) {
            if (messageInError) {
                messageBizDoc.setUserStatus("MESSAGE_IN_ERROR");
            } else {
                messageBizDoc.setUserStatus("ROUTED");
            }
            updateMessageBizDoc(messageBizDoc);
        }
    }

    /**
     * Persists the message if it was not already persisted. If already persisted, it changes the status to MessageInError
     *
     * @param inMessageContext
     * @return the message BizDocEnvelope
     */
    public BizDocEnvelope persistOrUpdateMessageInError(MessageContext inMessageContext) {
        // The flag is set first so that the update path turns a RECEIVED document into
        // MESSAGE_IN_ERROR rather than PROCESSED.
        setMessageInError(true);
        if (messageBizDoc != null) {
            updateReceiveStatus(messageBizDoc);
        } else {
            try {
                // A persistence failure is logged, not thrown. In that case messageBizDoc stays
                // null and null is returned.
                messageBizDoc = persist(inMessageContext.getEnvelope(), inMessageContext.getAttachmentMap(), null);
            } catch (EBMSException e) {
                EBMSLogger.logError(e);
            }
        }
        return messageBizDoc;
    }

    /**
     * Method prepares outgoing message VO for sending The method adds required
     * headers or binds part properties as per the input message context of the
     * outgoing message
     *
     * @param inMessageContext
     * @throws EBMSException
     */
    public abstract void prepareForSend(MessageContext inMessageContext) throws EBMSException;

    public abstract void lateBinding(MessageContext inMessageContext);

    /**
     * Method returns a Business Document Envelope of this MessageVO
     *
     * @param envelope
     * @param axAttachments
     * @param userStatus
     * @return BizDocEnvelope
     * @throws EBMSException
     */
    public abstract BizDocEnvelope persist(SOAPEnvelope envelope, Attachments axAttachments, String userStatus)
            throws EBMSException;

    /**
     * Method pre-processes a UserMessage / SignalMessage
     *
     * @param leg
     * @throws EBMSException
     */
    public abstract void preProcess(Leg leg) throws EBMSException;

    /**
     * Method processes a UserMessage / SignalMessage
     *
     * @param inMessageContext
     * @return MessageVO
     * @throws EBMSException
     */
    public abstract MessageVO process(MessageContext inMessageContext) throws EBMSException;

    public abstract boolean getReplyAsCallback(PMode pmode, Leg leg);

    /**
     * Sets FromPartyInternalId
     *
     * @param fromPartyInternalId
     */
    public void setFromPartyInternalId(String fromPartyInternalId) {
        this.fromPartyInternalId = fromPartyInternalId;
    }

    /**
     * Sets reference to the referenced MessageVO
     *
     * @param refToMessageVO
     */
    public void setRefToMessageVO(MessageVO refToMessageVO) {
        // Only empty party ids are filled, with the roles swapped: this message's sender is the
        // referenced message's receiver, and the reverse. Ids that are already set are kept.
        // refToMessageVO must be non-null whenever either id is empty.
        this.refToMessageVO = refToMessageVO;
        if (StringUtil.isEmptyString(fromPartyInternalId)) {
            fromPartyInternalId = refToMessageVO.toPartyInternalId;
        }
        if (StringUtil.isEmptyString(toPartyInternalId)) {
            toPartyInternalId = refToMessageVO.fromPartyInternalId;
        }
    }

    /**
     * Method sets the SOAP version being used in the exchange
     *
     * @param soapVersion
     */
    public void setSoapVersion(double soapVersion) {
        this.soapVersion = soapVersion;
    }

    /**
     * Sets ToPartyInternalId
     *
     * @param toPartyInternalId
     */
    public void setToPartyInternalId(String toPartyInternalId) {
        this.toPartyInternalId = toPartyInternalId;
    }

    public String getToPartyInternalId() {
        return toPartyInternalId;
    }

    public boolean messageInError() {
        return messageInError;
    }

    public void setMessageInError(boolean validationFailed) {
        this.messageInError = validationFailed;
    }

    public EBMSException getProcessingFailureReason() {
        return processingFailureReason;
    }

    public void setProcessingFailureReason(EBMSException validationFailureReason) {
        this.processingFailureReason = validationFailureReason;
    }

    public BizDocEnvelope getMessageBizDoc() {
        return messageBizDoc;
    }

    public void setMessageBizDoc(BizDocEnvelope messageBizDoc) {
        this.messageBizDoc = messageBizDoc;
    }

    /**
     * Method returns boolean indicating if the message supports authorization
     *
     * @return boolean
     */
    public abstract boolean supportsAuthorization();

    public abstract boolean supportsErrorReporting();

    public boolean isRequestOutFlow() {
        return requestOutFlow;
    }

    public void setRequestOutFlow(boolean requestOutFlow) {
        this.requestOutFlow = requestOutFlow;
    }

    public boolean isRequestInFlow() {
        return requestInFlow;
    }

    public void setRequestInFlow(boolean requestInFlow) {
        this.requestInFlow = requestInFlow;
    }

    public boolean isReplyOutFlow() {
        return replyOutFlow;
    }

    public void setReplyOutFlow(boolean replyOutFlow) {
        this.replyOutFlow = replyOutFlow;
    }

    public boolean isReplyInFlow() {
        return replyInFlow;
    }

    public void setReplyInFlow(boolean replyInFlow) {
        this.replyInFlow = replyInFlow;
    }

    /**
     * @return the replyAsCallback
     */
    public boolean replyAsCallback() {
        return replyAsCallback;
    }

    /**
     * @param replyAsCallback the replyAsCallback to set
     */
    public void setReplyAsCallback(boolean replyAsCallback) {
        this.replyAsCallback = replyAsCallback;
    }

    /**
     * Sets reference to refToMsgVO
     */
    public void initializeRefToMessageVO() {
        // The referenced message is loaded at most once, and only when a reference id exists and
        // no VO is attached yet.
        if (!StringUtil.isEmptyString(refToMessageId) && refToMessageVO == null) {
            EBMSLogger.logInfo(EBMSLogger.FAC_INBOUND, 1004, new String[]{refToMessageId});
            try {
                BizDocEnvelope refMessageBizDoc = getRefToMessageBizDoc();
                // A missing referenced BizDoc leaves the reference, the party ids and the error
                // state unchanged.
                if (refMessageBizDoc != null) {
                    refToMessageVO = MessageVOFactory.createMessageVO(refMessageBizDoc);
                    // Unlike setRefToMessageVO, both party ids are overwritten here, swapped from
                    // the referenced message.
                    fromPartyInternalId = refToMessageVO.getToPartyInternalId();
                    toPartyInternalId = refToMessageVO.getFromPartyInternalId();
                }
            } catch (Exception e) {
                this.messageInError = true;
                processingFailureReason = new EBMSException(EBMSLogger.FAC_GENERAL,
                        3038, new String[]{refToMessageId, e.getMessage()}, e);
            }
        }
    }

    /**
     * Method returns the associated RefToMsg BizDocEnvelope
     *
     * @return the referenced message BizDocEnvelope
     * @throws Exception
     */
    abstract BizDocEnvelope getRefToMessageBizDoc() throws Exception;

    public boolean containsRoutingInput() {
        return containsRoutingParameters;
    }

    /**
     * This method indicates whether routing is required for this message or not
     *
     * @param containsRoutingInput
     */
    public void setContainsRoutingInput(boolean containsRoutingInput) {
        this.containsRoutingParameters = containsRoutingInput;
    }

    /**
     * Method returns whether routing is enabled for the given leg
     *
     * @param leg
     * @return boolean
     */
    public abstract boolean isRoutingEnabled(Leg leg);

    /**
     * @param envelope
     */
    public abstract void addRoutingParameters(SOAPEnvelope envelope);

    /**
     * Method returns indicating whether the MessageVO supports splitting
     *
     * @return boolean
     */

    public abstract boolean isSplittable();

    /**
     * Base default: a retry is never valid.
     */
    public boolean isRetryValid() {
        return false;
    }

    public void setPartContent(Object[] partContent) {

    }

    /**
     * Base default: a new empty array each call, never null.
     */
    public PartInfo[] getPartInfo() {
        return new PartInfo[0];
    }
    public boolean isRoute() {
        return route;
    }

    public void setRoute(boolean route) {
        this.route = route;
    }

    public void updateCacheForTwoWay() {
        
    }
}
