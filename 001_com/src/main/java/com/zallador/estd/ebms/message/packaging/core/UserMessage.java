/*
 * Builds eb:UserMessage by appending the given parts in schema order. addChild skips null parts,
 * and the mpc attribute is written only when it is not empty.
 */
package com.zallador.estd.ebms.message.packaging.core;

import com.zallador.estd.ebms.util.MessageConstants;

/**
 * eb:UserMessage[@mpc] with MessageInfo, PartyInfo, CollaborationInfo and the optional
 * MessageProperties and PayloadInfo, in that order.
 */
public class UserMessage extends Element {

	private static final long serialVersionUID = 5130672436260813591L;

	public UserMessage(MessageInfo mi, PartyInfo pi, CollaborationInfo ci, MessageProperties mp,
			PayloadInfo payloadInfo) {
		// This constructor passes a null mpc, so no mpc attribute is written.
		this(null, mi, pi, ci, mp, payloadInfo);
	}

	public UserMessage(String mpc, MessageInfo mi, PartyInfo pi, CollaborationInfo ci, MessageProperties mp,
			PayloadInfo payloadInfo) {
		super("UserMessage", MessageConstants.EB_NS, MessageConstants.EB_PREFIX);
		addOptionalAttribute("mpc", mpc);
		addChild(mi);
		addChild(pi);
		addChild(ci);
		addChild(mp);
		addChild(payloadInfo);
	}
}
