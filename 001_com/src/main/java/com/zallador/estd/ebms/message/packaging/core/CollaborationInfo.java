package com.zallador.estd.ebms.message.packaging.core;

import com.zallador.estd.ebms.util.MessageConstants;

/**
 * eb:CollaborationInfo. AgreementRef[@pmode] is written only with an agreement; Service, Action
 * and ConversationId are always written, empty if need be, since readers take their text
 * without a null check.
 */
public class CollaborationInfo extends Element {

	private static final long serialVersionUID = -3361542165426018164L;

	public CollaborationInfo(String agreementRef, String pmodeId, String service, String serviceType,
			String action, String conversationId) {
		super("CollaborationInfo", MessageConstants.EB_NS, MessageConstants.EB_PREFIX);
		Element agreement = addEbElement("AgreementRef", agreementRef, true);
		if (agreement != null) {
			agreement.addOptionalAttribute("pmode", pmodeId);
		}
		addEbElement("Service", service, false).addOptionalAttribute("type", serviceType);
		addEbElement("Action", action, false);
		addEbElement("ConversationId", conversationId, false);
	}
}
