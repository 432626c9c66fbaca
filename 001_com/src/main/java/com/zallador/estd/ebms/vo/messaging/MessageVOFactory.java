/*
 * Builds ebMS message value objects from incoming SOAP envelopes, parsed messaging elements,
 * stored business documents and pipeline data. It also builds outgoing error and receipt signals
 * and reply user messages that refer to an earlier message. The element-based createMessageVO is
 * the hub: the envelope and business-document paths locate the Messaging header, or a
 * MessageFragment, and hand it there, and it picks the value-object class from the detected
 * message type. Every error and receipt builder goes through the private createSignalMessageVO,
 * which assigns a fresh message id, sets the signal name, links the referenced message when one is
 * given and then calls init. The exception-based createErrorMessageVO turns security and ebMS
 * failures into an ebMS error code and returns null when no code can be derived.
 */
package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;
import com.zallador.estd.ebms.vo.VirtualObjectFactory;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;

import java.util.List;
import java.util.Locale;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.rampart.RampartException;
import org.apache.ws.security.WSSecurityException;

/**
 * The Class MessageVOFactory.
 */
public class MessageVOFactory {

    /**
     * Looks two levels below the SOAP header for the ebMS core Messaging element and, failing
     * that, for a MessageFragment element; when neither is found the result is null rather than an
     * exception.
     */
    public static MessageVO createMessageVO(SOAPEnvelope soapEnvelope)
            throws EBMSException {

        OMElement ebMessaging = MessageUtil
                .getGrandChildNameNS(soapEnvelope.getHeader(),
                        "Messaging",
                        "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
        MessageVO messageVO = null;

        if (ebMessaging == null) {

            OMElement mfMessagingFragment = MessageUtil.getGrandChildNameNS(
                    soapEnvelope.getHeader(),
                    "MessageFragment",
                    "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");

            if (mfMessagingFragment == null) {
            	return null;
            } else {
                // The whole header, not the fragment element just found, is given to the element
                // overload, and the result is cast to MessageFragmentVO, so that overload has to
                // classify the header as a MessageFragment for the cast to succeed.
                messageVO = (MessageFragmentVO) MessageVOFactory
                        .createMessageVO(soapEnvelope.getHeader());
            }
        } else {
            messageVO = createMessageVO(ebMessaging);
        }

        return messageVO;

    }

    /**
     * Creates the message vo.
     * 
     * @param messagingElement
     *            the messaging element
     * 
     * @return the message vo
     * 
     * @throws com.zallador.estd.ebms.exception.EBMSException
     *             the eBMS exception
     */
    public static MessageVO createMessageVO(OMElement messagingElement)
            throws EBMSException {

        // The class of the value object depends only on the type string that MessageVOUtil reports
        // for the element; each branch passes the same element to its constructor, which does the
        // actual parsing.
        String messageVOType = MessageVOUtil.getMessageType(messagingElement);

        if ("UserMessage".equals(messageVOType)) {
            return new UserMessageVO(messagingElement);
        } else if ("PullRequest".equals(messageVOType)
                || "Error".equals(messageVOType)
                || "Receipt".equals(messageVOType)) {
            // Pull requests, errors and receipts all become a SignalMessageVO, so callers tell
            // them apart through the signal's own contents rather than by class.
            return new SignalMessageVO(messagingElement);
        } else if ("MessageFragment".equals(messageVOType)) {
            return new MessageFragmentVO(messagingElement);
        } else {
            // Any other type string, including null, ends here with an EBMSException carrying code
            // EBMS:0002, logged under the inbound facility with message number 3016.
            throw new EBMSException("EBMS:0002", EBMSLogger.FAC_INBOUND, 3016);
        }
    }

    /**
     * Creates the message vo.
     * 
     * @param messageBizDoc
     *            the message biz doc
     * 
     * @return the message vo
     * 
     * @throws com.zallador.estd.ebms.vo.VirtualObjectException
     *             the virtual object exception
     */
    public static MessageVO createMessageVO(BizDocEnvelope messageBizDoc)
            throws VirtualObjectException {

        // A null business document returns null at once instead of throwing, so callers must check
        // the result.
        if (messageBizDoc != null) {
            try {
                // The stored document has to carry a content part named "SOAP Envelope"; its text
                // is parsed into an element tree before the Messaging element is searched for.
                String soapEnvelopeString = TNUtil.getContentPartAsString(
                        messageBizDoc, "SOAP Envelope");

                OMElement messageElem = MessageUtil
                        .toOMElement(soapEnvelopeString);
                // Unlike the SOAPEnvelope overload, the search here starts from the parsed root
                // element, two levels below it.
                OMElement ebMessaging = MessageUtil.getGrandChildNameNS(
                        messageElem, "Messaging",
                        "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");

                // A stored fragment has no Messaging element, so when the root is recognised as a
                // fragment its first child element is used as the element to classify.
                if (ebMessaging == null
                        && MessageVOUtil.isMessageFragmentElem(messageElem)) {
                    /*
                     * This happens only in the case of MessageFragment case.
                     * Hence the outer wrapper is not required.
                     */
                    ebMessaging = messageElem.getFirstElement();
                }
                // Reached when the root is neither a message with a Messaging header nor a
                // fragment; the exception thrown here is caught below and wrapped a second time.
                if (ebMessaging == null) {
                    throw new VirtualObjectException(new EBMSException(
                            "Not able to Parse the message"));
                } else {
                    MessageVO messageVO = createMessageVO(ebMessaging);
                    // Keeps a link from the value object back to the business document it was read
                    // from.
                    messageVO.setMessageBizDoc(messageBizDoc);
                    return messageVO;

                }

            } catch (Exception e) {
                // Parse errors, missing content parts, the EBMSException for an unknown type and
                // the VirtualObjectException above all leave this method wrapped in a
                // VirtualObjectException.
                throw new VirtualObjectException(e);
            }
        }
        return null;
    }

    /**
     * Creates the error message vo.
     * 
     * @param refToMessageVO
     *            the ref to message vo
     * @param errorCode
     *            the error code
     * 
     * @return the signal message vo
     * 
     * @throws com.zallador.estd.ebms.vo.VirtualObjectException
     *             the virtual object exception
     */
    public static SignalMessageVO createErrorMessageVO(
            MessageVO refToMessageVO, String errorCode)
            throws VirtualObjectException {

        // Delegates with a null description.
        return createErrorMessageVO(refToMessageVO, errorCode, null);
    }

    /**
     * Creates the error message vo.
     * 
     * @param refToMessageVO
     *            the ref to message vo
     * @param errorCode
     *            the error code
     * @param description
     *            the error description, ignored if empty
     * @return the signal message vo
     */
    public static SignalMessageVO createErrorMessageVO(
            MessageVO refToMessageVO, String errorCode, String description) {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        // refToMessageVO is dereferenced below for its flow flags, so unlike the specialised
        // builders this method needs a non-null referenced message.
        ErrorVO errorVO = ErrorVO.getErrorVO(errorCode);
        
        // pass the flow info to the error
        if (refToMessageVO.isReplyInFlow()) {
        	// The flags are tested in a fixed order and only the first true one is copied, so a
        	// message that is both reply-in and request-in yields an error marked as reply-in
        	// only; with no flag set the error carries no flow marking.
        	errorVO.setReplyInflowError(true);
        } else if (refToMessageVO.isRequestInFlow()) {
        	errorVO.setRequestInflowError(true);
        } else if (refToMessageVO.isRequestOutFlow())	{
        	errorVO.setRequestOutFlowError(true);
        } else if (refToMessageVO.isReplyOutFlow()) {
        	errorVO.setReplyOutFlowError(true);
        }
        
        // A non-empty description replaces the text that came with the looked-up ErrorVO;
        // otherwise that text stays.
        if (!StringUtil.isEmptyString(description)) {
            errorVO.setDescription(description);
        }

        signalMessageVO.setErrorVO(errorVO);
        return signalMessageVO;
    }

    /**
     * Creates the empty partition error message vo.
     * 
     * @param refToMessageVO
     *            the ref to message vo
     * 
     * @return the signal message vo
     * 
     * @throws com.zallador.estd.ebms.vo.VirtualObjectException
     *             the virtual object exception
     */
    public static SignalMessageVO createEmptyPartitionErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        // The specialised error builders take a fixed ErrorVO from its own factory method, copy no
        // flow flags and accept a null reference, in which case the signal has no RefToMessageId.
        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getEmptyPartitionError());
        return signalMessageVO;
    }

    public static SignalMessageVO createValueNotRecognizedErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getValueNotRecognizedError());
        return signalMessageVO;
    }

    public static SignalMessageVO createValueInconsistentErrorMessageVO(
            MessageVO refToMessageVO, String description)
            throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        ErrorVO valueInconsistentError = ErrorVO.getValueInconsistentError();
        // The description is set without an emptiness check, so null or an empty string replaces
        // the value from getValueInconsistentError, unlike the general error builder.
        valueInconsistentError.setDescription(description);
        signalMessageVO.setErrorVO(valueInconsistentError);

        return signalMessageVO;
    }

    public static SignalMessageVO createProcessingModeMismatchErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getProcessingModeMismatchError());
        return signalMessageVO;
    }

    public static SignalMessageVO createPolicyNoncomplianceErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getPolicyNoncomplianceError());
        return signalMessageVO;
    }

    public static SignalMessageVO createMimeInconsistencyErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getMimeInconsistencyError());
        return signalMessageVO;
    }

    /**
     * Same pattern as the other fixed error builders, differing only in the ErrorVO factory method
     * called.
     */
    public static SignalMessageVO createInvalidHeaderErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getInvalidHeaderError());
        return signalMessageVO;
    }

    public static SignalMessageVO createFeatureNotSupportedErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getFeatureNotSupportedError());
        return signalMessageVO;
    }

    public static SignalMessageVO createFailedDecryptionErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getFailedDecryptionError());
        return signalMessageVO;
    }

    public static SignalMessageVO createFailedAuthenticationErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getFailedAuthenticationError());
        return signalMessageVO;
    }

    /**
     * Same pattern again; only the ErrorVO source differs.
     */
    public static SignalMessageVO createDysfunctionalReliabilityErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO
                .setErrorVO(ErrorVO.getDysfunctionalReliabilityError());
        return signalMessageVO;
    }

    public static SignalMessageVO createDeliveryFailureErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getDeliveryFailureError());
        return signalMessageVO;
    }

    public static SignalMessageVO createMissingReceiptErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getMissingReceiptError());
        return signalMessageVO;
    }

    public static SignalMessageVO createConnectionFailureErrorMessageVO(
            MessageVO refToMessageVO) throws VirtualObjectException {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Error");
        signalMessageVO.setErrorVO(ErrorVO.getConnectionFailureError());
        return signalMessageVO;
    }

    public static SignalMessageVO createReceiptMessageVO(MessageVO refToMessageVO) {

        SignalMessageVO signalMessageVO = createSignalMessageVO(
                refToMessageVO, "Receipt");
        // The receipt starts with a freshly constructed ReceiptVO; the overload below fills in
        // references and the referenced user message.
        signalMessageVO.setReceiptVO(new ReceiptVO());
        return signalMessageVO;
    }

    /**
     * Builds a reply by mirroring the incoming message: its from party and type become the reply's
     * to party and type and vice versa, while conversation and P-Mode ids are copied unchanged.
     */
    public static UserMessageVO createReplyUserMessageVO(
            UserMessageVO inMessageVO) throws VirtualObjectException {

        UserMessageVO userMessageVO = new UserMessageVO();

        // The reply always gets a new message id and never reuses the incoming one.
        userMessageVO.setMessageId(MessageUtil.getMessageId());
        userMessageVO.setConversationId(inMessageVO.getConversationId());
        userMessageVO.setToPartyId(inMessageVO.getFromPartyId());
        userMessageVO.setFromPartyId(inMessageVO.getToPartyId());
        userMessageVO.setFromPartyIdType(inMessageVO.getToPartyIdType());
        userMessageVO.setToPartyIdType(inMessageVO.getFromPartyIdType());
        userMessageVO.setPmodeId(inMessageVO.getPmodeId());
        userMessageVO.init();
        // RefToMessageId is assigned after init, pointing at the incoming message's id.
        userMessageVO.setRefToMessageId(inMessageVO.getMessageId());
        return userMessageVO;
    }

    /**
     * Creates the user message vo.
     * 
     * @param pipeline
     *            the pipeline
     * 
     * @return the user message vo
     * 
     * @throws com.zallador.estd.ebms.vo.VirtualObjectException
     *             the virtual object exception
     */
    public static UserMessageVO createUserMessageVO(IData pipeline)
            throws VirtualObjectException {

        // Reads the value stored under the pipeline key "UserMessageVO"; a null result means
        // nothing usable was found and is reported as error 3008 with the pipeline's text as its
        // argument.
        VirtualObject messageVO = VirtualObjectFactory.readEbXMLObject(
                pipeline, "UserMessageVO",
                UserMessageVO.class);

        if (messageVO != null) {
            return (UserMessageVO) messageVO;
        } else {
            throw new VirtualObjectException(EBMSLogger.FAC_GENERAL,
                    3008,
                    new String[] { pipeline.toString() });
        }
    }

    /**
     * Creates the signal message vo.
     * 
     * @param pipeline
     *            the pipeline
     * 
     * @return the signal message vo
     * 
     * @throws com.zallador.estd.ebms.vo.VirtualObjectException
     *             the virtual object exception
     */
    public static SignalMessageVO createSignalMessageVO(IData pipeline)
            throws VirtualObjectException {

        // Mirrors createUserMessageVO with the key "SignalMessageVO" and the same error 3008 when
        // nothing is read.
        VirtualObject messageVO = VirtualObjectFactory.readEbXMLObject(
                pipeline, "SignalMessageVO",
                SignalMessageVO.class);

        if (messageVO != null) {
            return (SignalMessageVO) messageVO;
        } else {
            throw new VirtualObjectException(EBMSLogger.FAC_GENERAL,
                    3008,
                    new String[] { pipeline.toString() });
        }
    }

    /**
     * Shared base for every outgoing signal; the signal name passed in, such as "Error" or
     * "Receipt", fixes what kind of signal it is.
     */
    private static SignalMessageVO createSignalMessageVO(
            MessageVO refToMessageVO, String signalName) {

        SignalMessageVO signalMessageVO = new SignalMessageVO();

        // Each signal gets its own new message id, even when several signals refer to the same
        // message.
        signalMessageVO.setMessageId(MessageUtil.getMessageId());
        signalMessageVO.setSignalName(signalName);

        // A null reference is allowed and simply leaves both the reference id and the linked value
        // object unset.
        if (refToMessageVO != null) {
            signalMessageVO.setRefToMessageId(refToMessageVO.getMessageId());
            signalMessageVO.setRefToMessageVO(refToMessageVO);
        }

        // init runs only after the id, signal name and reference are in place.
        signalMessageVO.init();
        return signalMessageVO;
    }

    /**
     * Creates the receipt message vo.
     * 
     * @param refToMessageVO
     *            the ref to message vo
     * @param signatureReferences
     *            the signature references
     * @param refMessage
     *            the ref message
     * 
     * @return the signal message vo
     */
    public static SignalMessageVO createReceiptMessageVO(
            MessageVO refToMessageVO, List<OMElement> signatureReferences,
            OMElement refMessage) {

        // Reuses the plain receipt builder, so the ReceiptVO read back on the next line is the one
        // it created.
        SignalMessageVO signalMessageVO = createReceiptMessageVO(refToMessageVO);

        ReceiptVO receiptVO = signalMessageVO.getReceiptVO();

        // Null arguments leave the receipt's references and user message as the new ReceiptVO
        // holds them instead of clearing them.
        if (signatureReferences != null) {
            receiptVO.setReferences(signatureReferences);
        }

        if (refMessage != null) {
            receiptVO.setUserMessage(refMessage);
        }

        signalMessageVO.setReceiptVO(receiptVO);

        return signalMessageVO;
    }

    /**
     * Maps a processing failure to an ebMS error signal.
     * 
     * @param failureReason
     *            the failure
     * @param messageVO
     *            the message the error refers to
     * @return the error signal, or null if no ebMS error code applies
     */
    public static SignalMessageVO createErrorMessageVO(Exception failureReason,
            MessageVO messageVO) {
        // failureReason must be non-null: a null value fails the instanceof check and is then
        // dereferenced for its message.
        Throwable cause = null;
        SignalMessageVO errorMessageVO = null;
        String reason = null;

        // For an AxisFault the wrapped cause is what gets classified and the fault's reason text
        // serves as fallback; any other exception is classified as itself, with its own message as
        // the fallback text.
        if (failureReason instanceof AxisFault) {
            cause = ((AxisFault) failureReason).getCause();
            reason = ((AxisFault) failureReason).getReason();
        } else {
            cause = failureReason;
            reason = failureReason.getMessage();
        }

        String ebmsErrorCode = null;

        // The reason text is checked when the cause gives no code. Exception types not listed here
        // leave the code null unless the reason mentions security, and the method then returns
        // null instead of an error signal.
        if (cause != null) {
            // A WSSecurityException is mapped by its numeric code, any RampartException becomes
            // EBMS:0103, and an EBMSException supplies its own code, which may itself be empty.
            if (cause instanceof WSSecurityException) {
                ebmsErrorCode = getEBMSErrorCode((WSSecurityException) cause);
            } else if (cause instanceof RampartException) {
                ebmsErrorCode = "EBMS:0103";
            } else if (cause instanceof EBMSException) {
                EBMSException ebmsEx = (EBMSException) cause;
                ebmsErrorCode = ebmsEx.getErrorCode();
            }
        }
        if (StringUtil.isEmptyString(ebmsErrorCode) && !StringUtil.isEmptyString(reason)){
            // For example, an AxisFault with no cause and the reason "Security header missing"
            // lowercases to text containing "security", so it is classified as EBMS:0103; the
            // fixed English locale keeps the lowercasing independent of the default locale.
            if (reason.toLowerCase(Locale.ENGLISH).contains("security")) {
                ebmsErrorCode = "EBMS:0103";
            }
        }

        if (!StringUtil.isEmptyString(ebmsErrorCode)) {
            // The description comes from the original exception's localized message, so for an
            // AxisFault it is the fault's text rather than that of its cause.
            errorMessageVO = createErrorMessageVO(messageVO, ebmsErrorCode, failureReason.getLocalizedMessage());
        }

        return errorMessageVO;
    }

    /**
     * Maps a WS-Security error code to an ebMS error code.
     * 
     * @param wssecurityEx
     *            the WS-Security exception
     * @return the ebMS error code
     */
    private static String getEBMSErrorCode(
            WSSecurityException wssecurityEx) {
        String ebmsErrorCode;

        // Only two WS-Security codes get dedicated ebMS codes; every other code, and therefore
        // every other kind of WS-Security failure, falls through to EBMS:0103.
        int errorCode = wssecurityEx.getErrorCode();

        if (errorCode == WSSecurityException.FAILED_AUTHENTICATION) {
            // FAILED_AUTHENTICATION maps to EBMS:0101.
            ebmsErrorCode = "EBMS:0101";

        } else if (errorCode == WSSecurityException.FAILED_ENCRYPTION) {
            // FAILED_ENCRYPTION maps to EBMS:0102.
            ebmsErrorCode = "EBMS:0102";
        } else {
            ebmsErrorCode = "EBMS:0103";
        }
        return ebmsErrorCode;
    }

}
