package com.zallador.estd.ebms.message.packaging.multihop;

import com.zallador.estd.ebms.util.MessageConstants;

import org.apache.axiom.soap.SOAPHeader;

/**
 * Adds the header block wsa:To addressing the ebMS I-Cloud (ebMS Part 2) to a routed signal.
 */
public class To {

	public To(SOAPHeader soapHeader, String signalName) {
		soapHeader.addHeaderBlock("To", soapHeader.getOMFactory().createOMNamespace(MessageConstants.WSA_NS, "wsa"))
				.setText("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/part2/200811/icloud");
	}
}
