/*
 * Builds an eb:Error element. Each non-empty constructor argument becomes an attribute of the same
 * name, and setDescription can then append an eb:Description child carrying xml:lang.
 */
package com.zallador.estd.ebms.message.packaging.core;

import com.zallador.estd.ebms.util.MessageConstants;

/**
 * eb:Error with its attributes (empty ones left out) and an optional eb:Description.
 */
public class Error extends Element {

	private static final long serialVersionUID = -1703815713262735385L;

	public Error(String origin, String category, String errorCode, String severity, String refToMessageInError,
			String shortDescription) {
		super("Error", MessageConstants.EB_NS, MessageConstants.EB_PREFIX);
		addOptionalAttribute("origin", origin);
		addOptionalAttribute("category", category);
		addOptionalAttribute("errorCode", errorCode);
		addOptionalAttribute("severity", severity);
		addOptionalAttribute("refToMessageInError", refToMessageInError);
		addOptionalAttribute("shortDescription", shortDescription);
	}

	/**
	 * A null lang gives "en".
	 */
	public void setDescription(String description, String lang) {
		// Goes through Element.addDescription, so an empty description adds nothing and each call
		// with text appends another eb:Description.
		addDescription(description, lang);
	}
}
