/*
 * Checks that what PackagingFactory writes into an ebMS header is what MessageVOFactory reads
 * back. Each test builds a message object and lets send add the Messaging header to a new SOAP 1.2
 * envelope and reparse its text. It then reads the result as a receiver would and compares fields.
 * The tests cover a user message with properties and parts, a receipt, an error signal, a pull
 * request with selection items, and a header missing its MessageId that header validation must
 * reject.
 */
package com.zallador.estd.ebms.message.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.message.packaging.core.Messaging;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.vo.messaging.ErrorVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOFactory;
import com.zallador.estd.ebms.vo.messaging.PartInfo;
import com.zallador.estd.ebms.vo.messaging.Property;
import com.zallador.estd.ebms.vo.messaging.PullRequestVO;
import com.zallador.estd.ebms.vo.messaging.SignalMessageVO;
import com.zallador.estd.ebms.vo.messaging.UserMessageVO;
import com.zallador.estd.ebms.vo.pmode.BusinessInfo;
import com.zallador.estd.ebms.vo.pmode.ComplexSelectionItems;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.zallador.estd.ebms.vo.pmode.Party;
import com.zallador.estd.ebms.vo.pmode.SelectionItem;

import java.util.Locale;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.context.MessageContext;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Messages packaged by PackagingFactory into a SOAP 1.2 envelope, sent through text and read back
 * by MessageVOFactory as a receiver does.
 */
public class PackagingRoundTripTest {

	/**
	 * The ebMS core namespace, used to find header elements by name and as the prefix of the party
	 * role URIs.
	 */
	private static final String EB = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";

	@BeforeClass
	public static void initLogger() throws Exception {
		// Initialises the logger once before all tests, with a fixed English locale rather than
		// the machine default.
		EBMSLogger.init(Locale.ENGLISH);
	}

	/** Adds the header to a new envelope and parses its text again, as the receiver gets it. */
	private static SOAPEnvelope send(Messaging messaging) throws Exception {
		// The argument 1.2 selects a SOAP 1.2 envelope.
		SOAPEnvelope envelope = MessageUtil.createEnvelope(1.2);
		messaging.addToHeader(envelope);
		// Writing the envelope to text and parsing it again breaks any link to the sender's
		// objects, so the reader sees only what was serialised.
		return MessageUtil.getSOAPEnvelope(envelope.toString());
	}

	private static Property property(String name, String value) {
		Property property = new Property();
		property.setName(name);
		property.setValue(value);
		return property;
	}

	private static PartInfo part(String id, String type, Property... properties) {
		PartInfo part = new PartInfo();
		part.setId(id);
		part.setType(type);
		part.setProperty(properties);
		return part;
	}

	private static SelectionItem item(String element, String value, SelectionItem... attributes) {
		SelectionItem item = new SelectionItem();
		item.setElement(element);
		item.setElementvalue(value);
		item.setAttributeList(attributes);
		return item;
	}

	@Test
	public void userMessageRoundTrips() throws Exception {
		Party initiator = new Party();
		initiator.setRole(EB + "initiator");
		Party responder = new Party();
		responder.setRole(EB + "responder");
		// The P-Mode supplies the agreement and the two roles, and the leg's business info
		// supplies service, service type and action; none of these are set on the VO.
		PMode pmode = new PMode();
		pmode.setAgreement("urn:agreement:A1");
		pmode.setInitiator(initiator);
		pmode.setResponder(responder);
		BusinessInfo businessInfo = new BusinessInfo();
		businessInfo.setService("Orders");
		businessInfo.setServiceType("urn:service-type");
		businessInfo.setAction("Submit");
		Leg leg = new Leg();
		leg.setBusinessInfo(businessInfo);

		UserMessageVO vo = new UserMessageVO();
		vo.setMessageId("m2@test");
		vo.setRefToMessageId("m1@test");
		vo.setFromPartyId("SENDER-1");
		vo.setFromPartyIdType("urn:id-type");
		vo.setToPartyId("RECEIVER-1");
		vo.setToPartyIdType("urn:id-type");
		vo.setPmodeId("pmode-1");
		vo.setConversationId("conv-1");
		vo.setProperty(new Property[] { property("originalSender", "S1"), property("finalRecipient", "R1") });
		// Three parts cover three id cases: a Content-ID in angle brackets, a plain id, and no id
		// at all.
		vo.setPartInfo(new PartInfo[] { part("<p1@test>", "MIME PART", property("MimeType", "text/plain")),
				part("body1", "SOAP BODY"), part(null, "SOAP BODY") });

		SOAPEnvelope envelope = send(PackagingFactory.createMessagingElement(vo, pmode, leg));
		// The cast holds only if the reader builds a user message from this header.
		UserMessageVO read = (UserMessageVO) MessageVOFactory.createMessageVO(envelope);

		assertEquals("m2@test", read.getMessageId());
		assertEquals("m1@test", read.getRefToMessageId());
		assertEquals("SENDER-1", read.getFromPartyId());
		assertEquals("urn:id-type", read.getFromPartyIdType());
		assertEquals("RECEIVER-1", read.getToPartyId());
		assertEquals("urn:id-type", read.getToPartyIdType());
		assertEquals("urn:agreement:A1", read.getAgreementRef());
		assertEquals("pmode-1", read.getPmodeId());
		assertEquals("Orders", read.getService());
		assertEquals("Submit", read.getAction());
		assertEquals("conv-1", read.getConversationId());
		// no reader takes the roles and the service type into the VO: read from the header
		OMElement from = MessageUtil.getGrandChildNameNS(envelope, "From", EB);
		OMElement to = MessageUtil.getGrandChildNameNS(envelope, "To", EB);
		assertEquals(EB + "initiator", MessageUtil.getGrandChildNameNS(from, "Role", EB).getText());
		assertEquals(EB + "responder", MessageUtil.getGrandChildNameNS(to, "Role", EB).getText());
		assertEquals("urn:service-type",
				MessageUtil.getAttributeValue(MessageUtil.getGrandChildNameNS(envelope, "Service", EB), "type"));

		Property[] properties = read.getProperty();
		// The two properties come back in the order they were written.
		assertEquals(2, properties.length);
		assertEquals("originalSender", properties[0].getName());
		assertEquals("S1", properties[0].getValue());
		assertEquals("finalRecipient", properties[1].getName());
		assertEquals("R1", properties[1].getValue());

		PartInfo[] parts = read.getPartInfo();
		assertEquals(3, parts.length);
		// Read back without the angle brackets it was given with.
		assertEquals("p1@test", parts[0].getId());
		assertEquals("MIME PART", parts[0].getType());
		// The MimeType part property is read back as the part's MIME type.
		assertEquals("text/plain", parts[0].getMimeType());
		assertEquals("body1", parts[1].getId());
		assertEquals("SOAP BODY", parts[1].getType());
		// The part written with a null id reads back with the id SOAP Body.
		assertEquals("SOAP Body", parts[2].getId());
		assertEquals("SOAP BODY", parts[2].getType());
	}

	@Test
	public void receiptAndErrorRoundTrip() throws Exception {
		// The constructor argument names the signal; the test then relies on getReceiptVO
		// returning an object it can fill.
		SignalMessageVO receipt = new SignalMessageVO("Receipt");
		receipt.setRefToMessageId("m1@test");
		// The receipt carries the acknowledged user message as XML; after reading, its MessageId
		// is fetched from that element.
		receipt.getReceiptVO().setUserMessage(MessageUtil.toOMElement("<eb:UserMessage xmlns:eb=\"" + EB
				+ "\"><eb:MessageInfo><eb:MessageId>m1@test</eb:MessageId>"
				+ "<eb:RefToMessageId>m0@test</eb:RefToMessageId></eb:MessageInfo></eb:UserMessage>"));
		SignalMessageVO readReceipt = (SignalMessageVO) MessageVOFactory
				.createMessageVO(send(PackagingFactory.createMessagingElement(receipt)));
		assertEquals("Receipt", readReceipt.getSignalName());
		// The test sets no message id, so whatever the receipt VO holds must reach the reader
		// unchanged.
		assertEquals(receipt.getMessageId(), readReceipt.getMessageId());
		assertEquals("m1@test", readReceipt.getRefToMessageId());
		assertEquals("m1@test", MessageUtil.getGrandChildValue(readReceipt.getReceiptVO().getUserMessage(), "MessageId"));

		SignalMessageVO error = new SignalMessageVO("Error");
		error.setRefToMessageId("m1@test");
		// The catalogue entry supplies the code and severity, which the last two assertions read
		// back.
		error.setErrorVO(ErrorVO.getInvalidHeaderError());
		SignalMessageVO readError = (SignalMessageVO) MessageVOFactory
				.createMessageVO(send(PackagingFactory.createMessagingElement(error)));
		assertEquals("Error", readError.getSignalName());
		assertEquals("m1@test", readError.getRefToMessageId());
		assertEquals("EBMS:0009", readError.getErrorVO().getErrorCode());
		assertEquals("failure", readError.getErrorVO().getSeverity());
	}

	@Test
	public void pullRequestWithSelectionItemsRoundTrips() throws Exception {
		SignalMessageVO pull = new SignalMessageVO("PullRequest");
		PullRequestVO pullRequest = pull.getPullRequestVO();
		pullRequest.setMpc("urn:mpc:orders");
		// Service Orders with a type attribute, as a simple selection item.
		pullRequest.setSimpleSelectionItems(new SelectionItem[] { item("Service", "Orders", item("type", "urn:service-type")) });
		ComplexSelectionItems from = new ComplexSelectionItems();
		from.setElement("From");
		// An empty attribute array, asserted below to come back as an empty array rather than
		// null.
		from.setAttributeList(new SelectionItem[0]);
		from.setChildItems(new SelectionItem[] { item("PartyId", "SENDER-1", item("type", "urn:id-type")) });
		pullRequest.setComplexSelectionItems(new ComplexSelectionItems[] { from });

		SOAPEnvelope envelope = send(PackagingFactory.createMessagingElement(pull));
		SignalMessageVO read = (SignalMessageVO) MessageVOFactory.createMessageVO(envelope);
		// lateBinding gets a context holding the same envelope; the pull request is checked only
		// after this call.
		MessageContext context = new MessageContext();
		context.setEnvelope(envelope);
		read.lateBinding(context);

		PullRequestVO readPull = read.getPullRequestVO();
		assertEquals("urn:mpc:orders", readPull.getMpc());
		// Indexing comes before the length check, so an empty array fails here with an exception,
		// not an assertion.
		SelectionItem simple = readPull.getSimpleSelectionItems()[0];
		assertEquals(1, readPull.getSimpleSelectionItems().length);
		assertEquals("Service", simple.getElement());
		assertEquals("Orders", simple.getElementvalue());
		assertEquals("type", simple.getAttributeList()[0].getElement());
		assertEquals("urn:service-type", simple.getAttributeList()[0].getElementvalue());
		ComplexSelectionItems complex = readPull.getComplexSelectionItems()[0];
		assertEquals(1, readPull.getComplexSelectionItems().length);
		assertEquals("From", complex.getElement());
		assertEquals(0, complex.getAttributeList().length);
		SelectionItem partyId = complex.getChildItems()[0];
		assertEquals(1, complex.getChildItems().length);
		assertEquals("PartyId", partyId.getElement());
		assertEquals("SENDER-1", partyId.getElementvalue());
		assertEquals("urn:id-type", partyId.getAttributeList()[0].getElementvalue());
	}

	@Test
	public void headerWithoutMessageIdIsInvalid() throws Exception {
		// A signal header with a Timestamp but no MessageId inside MessageInfo.
		OMElement messaging = MessageUtil.toOMElement("<eb:Messaging xmlns:eb=\"" + EB
				+ "\"><eb:SignalMessage><eb:MessageInfo><eb:Timestamp>2024-01-01T00:00:00Z</eb:Timestamp>"
				+ "</eb:MessageInfo><eb:Receipt/></eb:SignalMessage></eb:Messaging>");
		try {
			// Must throw; fail runs only if validation returns normally.
			MessageUtil.validateEBMSHeader(messaging);
			fail("accepted a header without MessageInfo/MessageId");
		} catch (EBMSException e) {
			// Same code as the InvalidHeader error used in the receipt and error test.
			assertEquals("EBMS:0009", e.getErrorCode());
			assertNotNull(e.getMessage());
		}
	}
}
