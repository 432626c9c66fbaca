/*
 * Holds a host identifier and a partner identifier as one mutable pair; the constructor sets both
 * and each can be replaced through its setter.
 */
package com.zallador.estd.ebms.util.security;

public class HostAndParnterID {

	String HostID;
	String PartnerID;
	
	public HostAndParnterID(String host, String partnerID) {
		this.HostID = host;
		this.PartnerID = partnerID;
	}

	public String getHostID() {
		return HostID;
	}

	public void setHostID(String hostIdentifier) {
		HostID = hostIdentifier;
	}

	public String getPartnerID() {
		return PartnerID;
	}

	public void setPartnerID(String partnerIdentifier) {
		PartnerID = partnerIdentifier;
	}
}
