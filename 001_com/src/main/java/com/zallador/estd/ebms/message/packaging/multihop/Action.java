package com.zallador.estd.ebms.message.packaging.multihop;

import com.zallador.estd.ebms.util.MessageConstants;

import java.util.Locale;

import org.apache.axiom.soap.SOAPHeader;

/**
 * Adds the header block wsa:Action ".../core/200704/oneWay.receipt" or "...oneWay.error" (ebMS
 * Part 2) to a routed signal.
 */
public class Action {

	public Action(SOAPHeader soapHeader, String signalName) {
		soapHeader.addHeaderBlock("Action", soapHeader.getOMFactory().createOMNamespace(MessageConstants.WSA_NS, "wsa"))
				.setText(MessageConstants.EB_NS + "oneWay." + signalName.toLowerCase(Locale.ENGLISH));
	}
}
