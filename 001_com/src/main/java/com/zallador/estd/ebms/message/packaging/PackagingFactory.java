/*
 * Builds ebMS Messaging header objects from message value objects and PMode/Leg configuration, and
 * adds WS-Security and multihop elements to SOAP headers. The createMessagingElement overloads
 * choose the message kind. User messages go through createUserMessage: party ids come from the VO,
 * roles from the PMode initiator and responder, and service data from the leg, with properties
 * added and payload parts built by createPayloadInfo. Signal messages go through
 * createSignalMessage, which builds a pull request, an error or a receipt. The other methods
 * change SOAP headers in place or return a rebuilt envelope. All members are static and share no
 * state.
 */
package com.zallador.estd.ebms.message.packaging;

import com.zallador.estd.ebms.message.packaging.core.CollaborationInfo;
import com.zallador.estd.ebms.message.packaging.core.MessageInfo;
import com.zallador.estd.ebms.message.packaging.core.MessageProperties;
import com.zallador.estd.ebms.message.packaging.core.Messaging;
import com.zallador.estd.ebms.message.packaging.core.PartyInfo;
import com.zallador.estd.ebms.message.packaging.core.PayloadInfo;
import com.zallador.estd.ebms.message.packaging.core.Receipt;
import com.zallador.estd.ebms.message.packaging.core.SignalMessage;
import com.zallador.estd.ebms.message.packaging.core.UserMessage;
import com.zallador.estd.ebms.message.packaging.multihop.Action;
import com.zallador.estd.ebms.message.packaging.multihop.RoutingInput;
import com.zallador.estd.ebms.message.packaging.multihop.To;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.messaging.BundledVO;
import com.zallador.estd.ebms.vo.messaging.ErrorVO;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.messaging.PartInfo;
import com.zallador.estd.ebms.vo.messaging.Property;
import com.zallador.estd.ebms.vo.messaging.SignalMessageVO;
import com.zallador.estd.ebms.vo.messaging.UserMessageVO;
import com.zallador.estd.ebms.vo.pmode.Authorization;
import com.zallador.estd.ebms.vo.pmode.BusinessInfo;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.tn.doc.BizDocEnvelope;

import java.util.Date;
import java.util.List;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.AxisFault;
import org.apache.rampart.util.Axis2Util;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.w3c.dom.Document;

public class PackagingFactory {

    /**
     * User messages are checked first. A VO that MessageVOUtil classes as neither a user nor a
     * signal message yields null, so callers must handle a missing Messaging.
     */
    public static Messaging createMessagingElement(MessageVO messageVO, PMode pmode, Leg leg) {
        if (MessageVOUtil.isUserMessage(messageVO)) {
            return createMessagingElement((UserMessageVO)messageVO, pmode, leg);
        } else if (MessageVOUtil.isSignalMessage(messageVO)) {
            return createMessagingElement((SignalMessageVO)messageVO);
        }
        return null;
    }

    public static Messaging createMessagingElement(UserMessageVO userMessageVO, PMode pmode, Leg leg) {
        UserMessage userMessage = createUserMessage(pmode, leg, userMessageVO);
        // Only a user message is packaged here, so the signal slot is null and the SOAP version
        // comes from the VO.
        return new Messaging(userMessageVO.getSoapVersion(), null, userMessage);
    }

    public static Messaging createMessagingElement(SignalMessageVO signalMessageVO) {
        SignalMessage signalMessage = createSignalMessage(signalMessageVO);
        return new Messaging(signalMessageVO.getSoapVersion(), signalMessage, null);
    }

    /**
     * Same as the single-signal overload, except that the caller picks the SOAP version instead of
     * the VO's own value.
     */
    public static Messaging createMessagingElement(double soapVersion, SignalMessageVO signalMessageVO) {
        SignalMessage signalMessage = createSignalMessage(signalMessageVO);
        return new Messaging(soapVersion, signalMessage, null);
    }

    /**
     * Bundles several user and signal messages into one Messaging. An array stays null when its VO
     * array is null or empty, so Messaging can receive null for either part or for both.
     */
    public static Messaging createMessagingElement(PMode pmode, Leg leg, BundledVO bundledVO) {
        UserMessage[] userMessages = null;
        SignalMessage[] signalMessages = null;
        UserMessageVO userMessageData[] = bundledVO.getUserMessageData();
        if (userMessageData != null && userMessageData.length > 0) {
            userMessages = new UserMessage[userMessageData.length];
            for (int i = 0; i < userMessageData.length; i++) {
                // Every bundled user message is built with the same PMode and Leg.
                userMessages[i] = createUserMessage(pmode, leg, userMessageData[i]);
            }
        }

        SignalMessageVO signalMessageData[] = bundledVO.getSignalMessageData();
        if (signalMessageData != null && signalMessageData.length > 0) {
            signalMessages = new SignalMessage[signalMessageData.length];
            for (int i = 0; i < signalMessageData.length; i++) {
                signalMessages[i] = createSignalMessage(signalMessageData[i]);
            }
        }

        // The SOAP version is fixed at 1.2 here, whatever the bundled VOs carry.
        return new Messaging(1.2, signalMessages, userMessages);
    }

    private static SignalMessage createSignalMessage(SignalMessageVO signalMessageData) {
        String refToMessageId = signalMessageData.getRefToMessageId();
        // The timestamp is the current time at packaging, not a value taken from the VO.
        MessageInfo mi = new MessageInfo(new Date(), signalMessageData.getMessageId(), refToMessageId);
        // Only one kind is used, in this order: pull request, then error, then receipt. A VO with
        // none of the three returns null.
        if (signalMessageData.getPullRequestVO() != null) {
            return new SignalMessage(mi, signalMessageData.getPullRequestVO());
        } else if (signalMessageData.getErrorVO() != null) {
            ErrorVO errorVO = signalMessageData.getErrorVO();
            // The fully qualified name keeps this ebMS Error type apart from java.lang.Error.
            com.zallador.estd.ebms.message.packaging.core.Error error =
                    new com.zallador.estd.ebms.message.packaging.core.Error(errorVO.getOrigin(),
                            errorVO.getCategory(),
                            errorVO.getErrorCode(), errorVO.getSeverity(), signalMessageData.getRefToMessageId(),
                            errorVO.getShortDescription());
            // the description language is not set
            error.setDescription(errorVO.getDescription(), null);
            return new SignalMessage(mi, error);
        } else if (signalMessageData.getReceiptVO() != null) {
            List<OMElement> references = signalMessageData.getReceiptVO().getReferences();
            OMElement refMessage = signalMessageData.getReceiptVO().getUserMessage();
            Receipt receipt = null;
            // With both references and a UserMessage element, the receipt holds both. With only
            // one, the receipt holds that one. With neither, the receipt stays null and a
            // SignalMessage is still returned with a null receipt.
            if (references != null && refMessage != null) {
                receipt = new Receipt(refMessage, references);
            } else {
                if (references != null) {
                    receipt = new Receipt(references);
                }
                if (refMessage != null) {
                    receipt = new Receipt(refMessage);
                }
            }
            // The receipt goes in the third argument position and the other parts are null.
            return new SignalMessage(mi, null, receipt, null);
        }
        return null;
    }

    private static UserMessage createUserMessage(PMode pmode, Leg leg, UserMessageVO messageData) {
        String fromID = messageData.getFromPartyId();
        String fromIDType = messageData.getFromPartyIdType();
        String toID = messageData.getToPartyId();
        String toIDType = messageData.getToPartyIdType();

        MessageInfo mi = new MessageInfo(new Date(), messageData.getMessageId(), messageData.getRefToMessageId());
        PartyInfo pi = new PartyInfo();
        // The party ids and id types come from the VO, but the roles come from the PMode, so the
        // PMode must have a non-null initiator and responder.
        pi.addFromParty(fromID, fromIDType, pmode.getInitiator().getRole());
        pi.setFromRole(pmode.getInitiator().getRole());
        pi.addToParty(toID, toIDType, pmode.getResponder().getRole());
        pi.setToRole(pmode.getResponder().getRole());

        String service = null;
        String serviceType = null;
        String action = null;
        String mpc = null;
        // A leg without BusinessInfo leaves service, serviceType, action and mpc null.
        BusinessInfo bInfo = leg.getBusinessInfo();
        if (bInfo != null) {
            service = bInfo.getService();
            serviceType = bInfo.getServiceType();
            action = bInfo.getAction();
            mpc = bInfo.getMpc();
        }

        // The agreement comes from the PMode object, while the PMode id and conversation id come
        // from the message VO.
        CollaborationInfo ci = new CollaborationInfo(pmode.getAgreement(),
                messageData.getPmodeId(), service, serviceType,
                action, messageData.getConversationId());
        // MessageProperties stays null when the VO has no properties, and the UserMessage receives
        // null for it.
        MessageProperties mp = null;
        Property[] properties = messageData.getProperty();
        if (properties != null && properties.length > 0) {
            mp = new MessageProperties();
            for (Property property : properties) {
                mp.addProperty(property.getName(), property.getValue());
            }
        }
        PayloadInfo payloadInfo = createPayloadInfo(pmode, messageData);
        // An empty or null MPC selects the constructor without an MPC. Otherwise the leg's MPC is
        // carried on the UserMessage.
        if (StringUtil.isEmptyString(mpc)) {
            return new UserMessage(mi, pi, ci, mp, payloadInfo);
        } else {
            return new UserMessage(mpc, mi, pi, ci, mp, payloadInfo);
        }
    }

    /**
     * Returns null when the VO has no parts, and UserMessage then receives a null PayloadInfo.
     */
    private static PayloadInfo createPayloadInfo(PMode pmode, UserMessageVO messageData) {
        PartInfo[] partInfo = messageData.getPartInfo();
        if (partInfo != null && partInfo.length > 0) {
            PayloadInfo pi = new PayloadInfo();
            for (PartInfo part : partInfo) {
                String contentId = part.getId();
                String partType = part.getType();
                String schemaLocation = part.getSchemaLocation();
                String schemaNamespace = part.getSchemaNamespace();
                String schemaVersion = part.getSchemaVersion();
                String description = part.getDescription();
                // A "SOAP BODY" part whose id is empty or exactly "SOAP Body" is added without any
                // content reference. The type check uses upper case and the id check uses mixed
                // case.
                if ("SOAP BODY".equals(partType) &&
                        (StringUtil.isEmptyString(contentId) || contentId.equals("SOAP Body"))) {
                    pi.addPartInfo(schemaLocation, schemaNamespace, schemaVersion, description);
                } else {
                    // strip angle brackets, raw or escaped, around the content id
                    if (contentId.charAt(0) == '<' && contentId.endsWith(">")) {
                        // Example: "<p1@x>" becomes "p1@x". This branch reads charAt(0), so the id
                        // must be non-null and non-empty here.
                        contentId = contentId.substring(1, contentId.length() - 1);
                    }
                    // Runs after the raw-bracket check, so "&lt;p1@x&gt;" becomes "p1@x".
                    if (contentId.startsWith("&lt;") && contentId.endsWith("&gt;")) {
                        contentId = contentId.substring(4, contentId.length() - 4);
                    }
                    // A MIME part gets the cid: scheme unless it already has it. For example,
                    // "p1@x" becomes "cid:p1@x", and "cid:p1@x" stays as it is.
                    if ("MIME PART".equals(partType) && !contentId.startsWith("cid:")) {
                        contentId = "cid:".concat(contentId);
                    }
                    // A SOAP BODY part with a named id becomes a fragment reference: "body1"
                    // becomes "#body1". An id of "<>" is empty after stripping, so it gets no "#".
                    if ("SOAP BODY".equals(partType)
                            && !StringUtil.isEmptyString(contentId)) {
                        contentId =
                                "#".concat(contentId);
                    }
                    // Parts of any other type keep the stripped id with no prefix. Property names
                    // and values are passed along as two parallel arrays.
                    pi.addPartInfo(contentId, schemaLocation,
                            schemaNamespace, schemaVersion, description, part.getPropertyNames(),
                            part.getPropertyValues());
                }
            }
            return pi;
        }
        return null;
    }

    /**
     * Adds a UsernameToken to the message. The envelope is converted to a DOM document, given a
     * security header and token, and converted back. Callers must use the returned envelope rather
     * than the one passed in. WSS4J failures are rethrown as AxisFault with the cause attached.
     */
    public static SOAPEnvelope createWSUsernameToken(final Leg leg, final Authorization authorization,
            final SOAPEnvelope envelope) throws AxisFault {
        SOAPEnvelope env = envelope;
        // This is set before the conversions below so that Rampart's Axis2Util works with
        // DOM-backed Axiom objects for the WSS4J calls.
        Axis2Util.useDOOM(true);
        Document soapDoc = null;
        try {
            soapDoc = Axis2Util.getDocumentFromSOAPEnvelope(envelope, true);
        } catch (WSSecurityException wse) {
            throw new AxisFault("Unable to add WSSE UsernameToken to message", wse);
        }

        // "ebms" is passed as the actor of the security header.
        WSSecHeader secHeader = new WSSecHeader("ebms");
        WSSecUsernameToken builder = new WSSecUsernameToken();
        // The password is sent as plain text under the UsernameToken profile's PasswordText type,
        // and a Created timestamp is added to the token.
        builder.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
        builder.setUserInfo(authorization.getUsername(), authorization.getPassword());
        builder.addCreated();
        try {
            // The header has to exist in the document before build, which places the token inside
            // it.
            secHeader.insertSecurityHeader(soapDoc);
            Document newSoapDoc = builder.build(soapDoc, secHeader);
            env = Axis2Util.getSOAPEnvelopeFromDOMDocument(newSoapDoc, true);
        } catch (WSSecurityException e) {
            throw new AxisFault("Unable to get SoapEnvelope from document", e);
        }
        return env;
    }

    /**
     * Reads the stored "SOAP Envelope" content part of the referenced business document and parses
     * it. It copies the first grandchild named UserMessage into a RoutingInput built on the given
     * header with the response type. The RoutingInput is not returned, so any change to the header
     * comes from its constructor and from addUserMessage.
     */
    public static void createRoutingInputElement(SOAPHeader soapHeader, BizDocEnvelope refToMessageBizDoc, String responseType) throws Exception {
        String umAsString = TNUtil.getContentPartAsString(refToMessageBizDoc, "SOAP Envelope");
        OMElement messageElem = MessageUtil.toOMElement(umAsString);
        OMElement userMessageElement = MessageUtil.getFirstGrandChildWithName(messageElem, "UserMessage");

        RoutingInput routingInput = new RoutingInput(soapHeader, responseType);
        routingInput.addUserMessage(userMessageElement);
    }

    /**
     * The To object is discarded, so any header change happens in its constructor.
     */
    public static void createWSAToElement(SOAPHeader soapHeader, String signalName) 	{
        new To(soapHeader, signalName);
    }

    /**
     * As with createWSAToElement, the Action object is discarded and its constructor does the work
     * on the header.
     */
    public static void createWSAActionElement(SOAPHeader soapHeader, String signalName) {
        new Action(soapHeader, signalName);
    }
}
