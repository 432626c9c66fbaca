/*
 * Maps each AS4 logging facility code defined in EBMSLogger, converted to its decimal string, to a
 * readable facility name, so a ResourceBundle lookup by that string returns the label.
 */
package com.zallador.estd.ebms.logging.resources;

import com.zallador.estd.ebms.logging.EBMSLogger;

import java.util.ListResourceBundle;

/**
 * Resource bundle with the names of the AS4 logging facilities.
 */
public class EBMSFacilitiesBundle extends ListResourceBundle {

	protected Object[][] getContents() {
		return contents;
	}

	final static Object[][] contents = {
			{String.valueOf(EBMSLogger.FAC_GENERAL), "AS4 General"},
			{String.valueOf(EBMSLogger.FAC_INBOUND), "AS4 Inbound"},
			{String.valueOf(EBMSLogger.FAC_OUTBOUND), "AS4 Outbound"}
	};
	
}
