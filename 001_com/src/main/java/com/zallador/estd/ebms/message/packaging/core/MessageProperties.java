/*
 * Builds a list of eb:Property elements; the package-private constructor lets PayloadInfo reuse it
 * under the name PartProperties.
 */
package com.zallador.estd.ebms.message.packaging.core;

import com.zallador.estd.ebms.util.MessageConstants;

/**
 * eb:MessageProperties holding eb:Property[@name] elements; also used for eb:PartProperties.
 */
public class MessageProperties extends Element {

	private static final long serialVersionUID = -8419318718095962287L;

	public MessageProperties() {
		this("MessageProperties");
	}

	MessageProperties(String localName) {
		super(localName, MessageConstants.EB_NS, MessageConstants.EB_PREFIX);
	}

	public void addProperty(String name, String value) {
		// Each call appends a new Property, so a repeated name gives two elements.
		addEbElement("Property", value, false).addAttribute("name", name);
	}
}
