package com.zallador.estd.ebms.message.packaging.core;

import com.zallador.estd.ebms.util.MessageConstants;

import org.apache.axiom.om.OMException;
import org.apache.axiom.om.util.ElementHelper;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPHeaderBlock;

/**
 * eb:Messaging: the signal messages first, then the user messages (XSD order).
 */
public class Messaging extends Element {

	private static final long serialVersionUID = -2271502411658916032L;

	private transient SOAPHeaderBlock ebHeaderBlock;

	public Messaging(double soapVersion, SignalMessage signalMessage, UserMessage userMessage) {
		this(soapVersion, new SignalMessage[] { signalMessage }, new UserMessage[] { userMessage });
	}

	/**
	 * Either array may be null; null entries are skipped. The SOAP version is not used: addToHeader
	 * takes it from the envelope.
	 */
	public Messaging(double soapVersion, SignalMessage[] signalMessages, UserMessage[] userMessages) {
		super("Messaging", MessageConstants.EB_NS, MessageConstants.EB_PREFIX);
		addAll(signalMessages);
		addAll(userMessages);
	}

	private void addAll(Element[] children) {
		if (children != null) {
			for (Element child : children) {
				addChild(child);
			}
		}
	}

	/**
	 * Adds eb:Messaging as a mustUnderstand header block made with the envelope's own factory, so
	 * the attribute follows the envelope's SOAP version.
	 */
	public void addToHeader(SOAPEnvelope envelope) {
		try {
			ebHeaderBlock = ElementHelper.toSOAPHeaderBlock(getElement(), (SOAPFactory) envelope.getOMFactory());
		} catch (Exception e) {
			throw new OMException(e);
		}
		envelope.getHeader().addChild(ebHeaderBlock);
		ebHeaderBlock.setMustUnderstand(true);
	}

	public SOAPHeaderBlock getEbHeaderBlock() {
		return ebHeaderBlock;
	}
}
