package com.zallador.estd.hl7;

import java.util.ResourceBundle;

/**
 * Formats the texts of the HL7 package from its own resource bundle. It needs no init, because
 * the document types ask for their descriptions whenever they are built.
 */
public class WmHL7Logger {

	/** The facility of the HL7 document type texts. */
	private static final int FAC_DOC = 4;

	/**
	 * Returns the text of facility and minor, or "HL7.facility.minor" when there is none; never
	 * null.
	 */
	public static String serverFormat(int facility, int minor) {
		String key = String.valueOf(minor);
		if (facility == FAC_DOC) {
			ResourceBundle bundle = ResourceBundle.getBundle(WmHL7DocMsgRes.class.getName());
			if (bundle.containsKey(key)) {
				return bundle.getString(key);
			}
		}
		return "HL7." + facility + "." + minor;
	}
}
