package com.zallador.estd.hl7;

import java.util.ListResourceBundle;

/**
 * Resource bundle of the HL7 document type texts (facility 4), keyed by minor code.
 */
public class WmHL7DocMsgRes extends ListResourceBundle {

	protected Object[][] getContents() {
		return contents;
	}

	final static Object[][] contents = {
			{"3001", "Default document type for HL7 2.x messages in ER7 (pipe-delimited) format"},
			{"3002", "Document type for HL7 2.x acknowledgement messages"},
			{"3005", "Default document type for HL7 2.x messages in XML format"}
	};
}
