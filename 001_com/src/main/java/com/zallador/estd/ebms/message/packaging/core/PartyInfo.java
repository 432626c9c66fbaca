/*
 * Builds eb:PartyInfo, appending a From or To side only when that side is first used, so From
 * comes before To only if addFromParty is called before addToParty. Adding a party or setting a
 * role detaches the side's Role and appends a fresh one, so the Role stays after every PartyId.
 * setFromRole and setToRole need an earlier addFromParty or addToParty, because the side field
 * stays null until then.
 */
package com.zallador.estd.ebms.message.packaging.core;

import com.zallador.estd.ebms.util.MessageConstants;
import com.zallador.estd.ebms.util.StringUtil;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;

/**
 * eb:PartyInfo with eb:From before eb:To; each side holds its PartyIds and one Role, last.
 */
public class PartyInfo extends Element {

	private static final long serialVersionUID = 2871853380941409826L;

	private static final QName ROLE = new QName(MessageConstants.EB_NS, "Role");

	private Element from;
	private Element to;

	public PartyInfo() {
		super("PartyInfo", MessageConstants.EB_NS, MessageConstants.EB_PREFIX);
	}

	public void addFromParty(String partyId, String partyIdType, String role) {
		from = addParty(from, "From", partyId, partyIdType, role);
	}

	public void setFromRole(String role) {
		setRole(from, role);
	}

	public void addToParty(String partyId, String partyIdType, String role) {
		to = addParty(to, "To", partyId, partyIdType, role);
	}

	public void setToRole(String role) {
		setRole(to, role);
	}

	private Element addParty(Element side, String name, String partyId, String partyIdType, String role) {
		if (side == null) {
			// The side is created on its first party, and that call fixes its position among the
			// PartyInfo children.
			side = addElement(name, MessageConstants.EB_PREFIX);
		}
		side.addEbElement("PartyId", partyId, false).addOptionalAttribute("type", partyIdType);
		setRole(side, role);
		return side;
	}

	/**
	 * Replaces the side's Role and keeps it after the PartyIds; an empty role gives defaultRole.
	 */
	private static void setRole(Element side, String role) {
		// The Role is looked up by its eb-namespace QName, so it can be moved behind a newly added
		// PartyId.
		OMElement old = side.getElement().getFirstChildWithName(ROLE);
		if (old != null) {
			old.detach();
		}
		side.addEbElement("Role", StringUtil.isEmptyString(role) ? MessageConstants.DEFAULT_ROLE : role, false);
	}
}
