package com.zallador.estd.ebms.message.packaging.core;

import com.zallador.estd.ebms.util.MessageConstants;

import java.util.List;

import org.apache.axiom.om.OMElement;

/**
 * eb:Receipt holding a copy of the received eb:UserMessage and, for non-repudiation, copies of
 * the ds:References in ebbp:NonRepudiationInformation/ebbp:MessagePartNRInformation.
 */
public class Receipt extends Element {

	private static final long serialVersionUID = -4129433599806651284L;

	public Receipt(OMElement userMessage) {
		this(userMessage, null);
	}

	public Receipt(List<OMElement> references) {
		this(null, references);
	}

	/**
	 * The given elements belong to another tree and are cloned, not moved.
	 */
	public Receipt(OMElement userMessage, List<OMElement> references) {
		super("Receipt", MessageConstants.EB_NS, MessageConstants.EB_PREFIX);
		if (userMessage != null) {
			getElement().addChild(userMessage.cloneOMElement());
		}
		if (references != null && !references.isEmpty()) {
			getElement().declareNamespace(MessageConstants.EBBP_NS, "ebbp");
			Element information = addElement("NonRepudiationInformation", "ebbp");
			for (OMElement reference : references) {
				information.addElement("MessagePartNRInformation", "ebbp").getElement()
						.addChild(reference.cloneOMElement());
			}
		}
	}
}
