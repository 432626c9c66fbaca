package com.zallador.estd.ebms.util;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.message.payload.Payload;
import com.zallador.estd.ebms.vo.messaging.MessageVO;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axiom.om.util.StAXUtils;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;

/**
 * Static helpers for ebMS messages: element lookups, envelopes and ids, header checks.
 * "GrandChild" lookups search all descendants in document order; lookups give null or an empty
 * list when the parent is null or nothing is found.
 */
public class MessageUtil {

	private static final String[] MESSAGE_INFO_PARTS = { "MessageInfo/Timestamp", "MessageInfo/MessageId" };
	private static final String[] USER_MESSAGE_PARTS = { "MessageInfo/Timestamp", "MessageInfo/MessageId",
			"PartyInfo/From/PartyId", "PartyInfo/From/Role", "PartyInfo/To/PartyId", "PartyInfo/To/Role",
			"CollaborationInfo/Service", "CollaborationInfo/Action", "CollaborationInfo/ConversationId" };
	private static final String[] EBMS_HEADER_NAMESPACES = { MessageConstants.EB_NS, MessageConstants.MF_NS,
			MessageConstants.MULTIHOP_NS };

	/** First descendant with this namespace and local name. */
	public static OMElement getGrandChildNameNS(OMElement parent, String localName, String nsURI) {
		return first(descendants(parent, localName, nsURI, true));
	}

	public static List<OMElement> getGrandChildrenNameNS(OMElement parent, String localName, String nsURI) {
		return descendants(parent, localName, nsURI, false);
	}

	/** All descendants with this local name, in any namespace. */
	public static List<OMElement> getGrandChildrenName(OMElement parent, String localName) {
		return descendants(parent, localName, null, false);
	}

	public static OMElement getFirstGrandChildWithName(OMElement parent, String localName) {
		return first(descendants(parent, localName, null, true));
	}

	/** Direct child with this local name, in any namespace; the live node. */
	public static OMElement getFirstChildWithName(OMElement parent, String localName) {
		if (parent != null) {
			Iterator<?> children = parent.getChildElements();
			while (children.hasNext()) {
				OMElement child = (OMElement) children.next();
				if (localName.equals(child.getLocalName())) {
					return child;
				}
			}
		}
		return null;
	}

	/** Unqualified attribute, or null. */
	public static String getAttributeValue(OMElement element, String attributeName) {
		return element == null ? null : element.getAttributeValue(new QName(attributeName));
	}

	public static String getGrandChildValue(OMElement parent, String localName) {
		OMElement element = getFirstGrandChildWithName(parent, localName);
		return element == null ? null : element.getText();
	}

	/** The Header/eb:Messaging block, or null. */
	public static OMElement getEBMSHeader(SOAPEnvelope envelope) {
		SOAPHeader header = envelope.getHeader();
		return header == null ? null
				: header.getFirstChildWithName(new QName(MessageConstants.EB_NS, "Messaging"));
	}

	public static OMElement toOMElement(String xml) throws XMLStreamException {
		return AXIOMUtil.stringToOM(xml);
	}

	/** Parses a SOAP 1.1 or 1.2 envelope and builds it completely. */
	public static SOAPEnvelope getSOAPEnvelope(String xml) throws XMLStreamException {
		SOAPEnvelope envelope = OMXMLBuilderFactory
				.createStAXSOAPModelBuilder(StAXUtils.createXMLStreamReader(new StringReader(xml))).getSOAPEnvelope();
		envelope.build();
		return envelope;
	}

	/** An envelope with Header and Body: SOAP 1.1 for 1.1, SOAP 1.2 otherwise. */
	public static SOAPEnvelope createEnvelope(double soapVersion) {
		return (soapVersion == 1.1 ? OMAbstractFactory.getSOAP11Factory() : OMAbstractFactory.getSOAP12Factory())
				.getDefaultEnvelope();
	}

	/** A new message context with an empty envelope, or null when it cannot take the envelope. */
	public static MessageContext createRequestMessageContext(MessageVO messageVO, double soapVersion) {
		MessageContext messageContext = new MessageContext();
		try {
			messageContext.setEnvelope(createEnvelope(soapVersion));
		} catch (AxisFault e) {
			EBMSLogger.logError(e);
			return null;
		}
		return messageContext;
	}

	/** A new globally unique message id, "uuid@host" (RFC 2822 msg-id without the brackets). */
	public static String getMessageId() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			host = "localhost";
		}
		return UUID.randomUUID() + "@" + host;
	}

	public static String getConverstationId() {
		return UUID.randomUUID().toString();
	}

	/** All ds:Reference elements of the envelope, as ReceiptVO compares them; never null. */
	public static List<OMElement> getSignatureReferences(SOAPEnvelope envelope) {
		return getGrandChildrenNameNS(envelope, "Reference", MessageConstants.DS_NS);
	}

	/** Marks the eb, mf and multihop header blocks processed for the mustUnderstand check. */
	public static void setProcessed(SOAPEnvelope envelope) {
		for (String ns : EBMS_HEADER_NAMESPACES) {
			for (Object block : envelope.getHeader().getHeaderBlocksWithNSURI(ns)) {
				((SOAPHeaderBlock) block).setProcessed();
			}
		}
	}

	/**
	 * Checks that every eb:UserMessage and eb:SignalMessage has the parts the ebMS header schema
	 * requires; a null element (fragments) passes. A failure is EBMS:0009.
	 */
	public static void validateEBMSHeader(OMElement ebMessaging) throws EBMSException {
		if (ebMessaging == null) {
			return;
		}
		Iterator<?> messages = ebMessaging.getChildElements();
		while (messages.hasNext()) {
			OMElement message = (OMElement) messages.next();
			String name = message.getLocalName();
			String[] parts = "UserMessage".equals(name) ? USER_MESSAGE_PARTS
					: "SignalMessage".equals(name) ? MESSAGE_INFO_PARTS : new String[0];
			for (String part : parts) {
				OMElement element = message;
				for (String step : part.split("/")) {
					element = element == null ? null
							: element.getFirstChildWithName(new QName(MessageConstants.EB_NS, step));
				}
				if (element == null) {
					throw new EBMSException("EBMS:0009", EBMSLogger.FAC_INBOUND, 3018, new String[] { name + "/" + part + " is missing" });
				}
			}
		}
	}

	/**
	 * True when the header has an ebint:RoutingInput block or an eb block for the next MSH role.
	 */
	public static boolean containsRoutingParameters(SOAPEnvelope envelope) {
		SOAPHeader header = envelope.getHeader();
		if (!header.getHeaderBlocksWithNSURI(MessageConstants.MULTIHOP_NS).isEmpty()) {
			return true;
		}
		for (Object block : header.getHeaderBlocksWithNSURI(MessageConstants.EB_NS)) {
			if (MessageConstants.NEXTMSH_ROLE.equals(((SOAPHeaderBlock) block).getRole())) {
				return true;
			}
		}
		return false;
	}

	/** Inverse of PayloadDataSource.compressStream. */
	public static InputStream decompressStream(Payload payload, InputStream in) throws IOException {
		return new GZIPInputStream(in);
	}

	private static OMElement first(List<OMElement> elements) {
		return elements.isEmpty() ? null : elements.get(0);
	}

	private static List<OMElement> descendants(OMElement parent, String localName, String nsURI, boolean firstOnly) {
		List<OMElement> found = new ArrayList<OMElement>();
		if (parent != null) {
			collect(parent, localName, nsURI, firstOnly, found);
		}
		return found;
	}

	/** Depth-first in document order; returns true once the first match is found and wanted alone. */
	private static boolean collect(OMElement parent, String localName, String nsURI, boolean firstOnly,
			List<OMElement> found) {
		Iterator<?> children = parent.getChildElements();
		while (children.hasNext()) {
			OMElement child = (OMElement) children.next();
			if (localName.equals(child.getLocalName())
					&& (nsURI == null || nsURI.equals(child.getQName().getNamespaceURI()))) {
				found.add(child);
				if (firstOnly) {
					return true;
				}
			}
			if (collect(child, localName, nsURI, firstOnly, found) && firstOnly) {
				return true;
			}
		}
		return false;
	}
}
