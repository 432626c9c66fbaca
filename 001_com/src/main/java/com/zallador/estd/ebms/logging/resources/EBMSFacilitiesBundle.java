package com.zallador.estd.ebms.logging.resources;

import java.util.ListResourceBundle;

/**
 * Resource bundle with the names of the AS4 logging facilities.
 */
public class EBMSFacilitiesBundle extends ListResourceBundle {

	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Keys are "0", "1" and "2" via String.valueOf, so facility 1 resolves to "AS4 Inbound".
	 */
	final static Object[][] contents = {
			{String.valueOf(0), "AS4 General"},
			{String.valueOf(1), "AS4 Inbound"},
			{String.valueOf(2), "AS4 Outbound"}
	};
	
}
