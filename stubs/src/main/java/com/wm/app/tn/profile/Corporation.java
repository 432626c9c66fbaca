// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.profile;

public class Corporation {
    private final String partnerID;

    public Corporation(String partnerID) { this.partnerID = partnerID; }

    public String getPartnerID() { return partnerID; }
}
