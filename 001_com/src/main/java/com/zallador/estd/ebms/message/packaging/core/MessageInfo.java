/*
 * Builds eb:MessageInfo from a date and ids, appending the children in schema order; only
 * RefToMessageId is dropped when it is empty.
 */
package com.zallador.estd.ebms.message.packaging.core;

import com.zallador.estd.ebms.util.MessageConstants;
import com.zallador.estd.ebms.util.StringUtil;

import java.util.Date;

/**
 * eb:MessageInfo with Timestamp, MessageId and, when set, RefToMessageId.
 */
public class MessageInfo extends Element {

	private static final long serialVersionUID = -6490829906606373839L;

	public MessageInfo(Date timestamp, String messageId, String refToMessageId) {
		super("MessageInfo", MessageConstants.EB_NS, MessageConstants.EB_PREFIX);
		// Timestamp and MessageId are never left out, so a null value still gives an empty
		// element.
		addEbElement("Timestamp", StringUtil.dateToUtc(timestamp), false);
		addEbElement("MessageId", messageId, false);
		addEbElement("RefToMessageId", refToMessageId, true);
	}
}
