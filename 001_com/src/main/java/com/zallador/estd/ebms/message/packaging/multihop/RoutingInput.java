package com.zallador.estd.ebms.message.packaging.multihop;

import com.zallador.estd.ebms.util.MessageConstants;
import com.zallador.estd.ebms.util.MessageUtil;

import java.util.Locale;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPHeaderBlock;

/**
 * Header block ebint:RoutingInput of a routed signal (ebMS Part 2). It carries the referenced user
 * message with From and To swapped, so that it routes back to the original sender. The user
 * message stays in the eb namespace, which is what MessageVOUtil.getRoutingInput reads.
 */
public class RoutingInput {

	private final SOAPHeaderBlock routingInput;
	private final String suffix;

	public RoutingInput(SOAPHeader soapHeader, String responseType) {
		routingInput = soapHeader.addHeaderBlock("RoutingInput",
				soapHeader.getOMFactory().createOMNamespace(MessageConstants.MULTIHOP_NS, "ebInt"));
		routingInput.addAttribute("IsReferenceParameter", "true",
				routingInput.getOMFactory().createOMNamespace(MessageConstants.WSA_NS, "wsa"));
		routingInput.setMustUnderstand(false);
		routingInput.setRole(MessageConstants.NEXTMSH_ROLE);
		suffix = "." + responseType.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Adds a copy of the user message with From and To swapped and the suffix of the response
	 * type on its mpc and Action. A null element adds nothing.
	 */
	public void addUserMessage(OMElement userMessageElement) {
		if (userMessageElement == null) {
			return;
		}
		OMElement userMessage = userMessageElement.cloneOMElement();
		OMElement from = MessageUtil.getGrandChildNameNS(userMessage, "From", MessageConstants.EB_NS);
		OMElement to = MessageUtil.getGrandChildNameNS(userMessage, "To", MessageConstants.EB_NS);
		from.setLocalName("To");
		to.setLocalName("From");
		from.insertSiblingBefore(to.detach());
		String mpc = userMessage.getAttributeValue(new QName("mpc"));
		if (mpc != null) {
			userMessage.addAttribute("mpc", mpc + suffix, null);
		}
		OMElement action = MessageUtil.getGrandChildNameNS(userMessage, "Action", MessageConstants.EB_NS);
		if (action != null) {
			action.setText(action.getText() + suffix);
		}
		routingInput.addChild(userMessage);
	}
}
