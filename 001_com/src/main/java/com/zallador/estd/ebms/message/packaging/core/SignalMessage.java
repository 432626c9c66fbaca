/*
 * Builds eb:SignalMessage by appending MessageInfo and then whichever of PullRequest, Receipt and
 * Error are non-null, in that order. The PullRequest is rebuilt from the PullRequestVO. Simple
 * selection items become eb children with text and attributes. Complex items become eb children
 * with their own non-empty child items nested beneath them. Empty items are skipped at both
 * levels.
 */
package com.zallador.estd.ebms.message.packaging.core;

import com.zallador.estd.ebms.util.MessageConstants;
import com.zallador.estd.ebms.vo.messaging.PullRequestVO;
import com.zallador.estd.ebms.vo.pmode.ComplexSelectionItems;
import com.zallador.estd.ebms.vo.pmode.SelectionItem;

/**
 * eb:SignalMessage: MessageInfo, then the PullRequest, Receipt or Error given (XSD order).
 */
public class SignalMessage extends Element {

	private static final long serialVersionUID = 1937946425290564040L;

	public SignalMessage(MessageInfo mi, PullRequestVO pullRequest) {
		this(mi, pullRequest, null, null);
	}

	public SignalMessage(MessageInfo mi, Error error) {
		this(mi, null, null, error);
	}

	public SignalMessage(MessageInfo mi, PullRequestVO pullRequest, Receipt receipt, Error error) {
		super("SignalMessage", MessageConstants.EB_NS, MessageConstants.EB_PREFIX);
		addChild(mi);
		// The PullRequest is added before the Receipt and the Error; addChild itself ignores a
		// null receipt or error.
		if (pullRequest != null) {
			addPullRequest(pullRequest);
		}
		addChild(receipt);
		addChild(error);
	}

	/**
	 * eb:PullRequest[@mpc] with the non-empty selection items as eb children, in the form
	 * PullRequestVO.initializeSelectionItems reads back.
	 */
	private void addPullRequest(PullRequestVO pullRequest) {
		Element pull = addElement("PullRequest", MessageConstants.EB_PREFIX);
		pull.addOptionalAttribute("mpc", pullRequest.getMpc());
		SelectionItem[] simpleItems = pullRequest.getSimpleSelectionItems();
		if (simpleItems != null) {
			for (SelectionItem item : simpleItems) {
				if (!item.isEmpty()) {
					addSelectionItem(pull, item.getElement(), item.getElementvalue(), item.getAttributeList());
				}
			}
		}
		ComplexSelectionItems[] complexItems = pullRequest.getComplexSelectionItems();
		if (complexItems != null) {
			for (ComplexSelectionItems item : complexItems) {
				if (!item.isEmpty()) {
					Element parent = addSelectionItem(pull, item.getElement(), item.getElementValue(),
							item.getAttributeList());
					if (item.getChildItems() != null) {
						for (SelectionItem child : item.getChildItems()) {
							if (!child.isEmpty()) {
								addSelectionItem(parent, child.getElement(), child.getElementvalue(),
										child.getAttributeList());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the name as an eb element with the value as its text, even when the value is empty.
	 * It copies each attribute item's element name and value as an unqualified attribute. It
	 * returns the new element so that complex items can nest their children under it.
	 */
	private static Element addSelectionItem(Element parent, String name, String value, SelectionItem[] attributes) {
		Element item = parent.addEbElement(name, value, false);
		if (attributes != null) {
			for (SelectionItem attribute : attributes) {
				item.addAttribute(attribute.getElement(), attribute.getElementvalue());
			}
		}
		return item;
	}
}
