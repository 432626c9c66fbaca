package com.zallador.estd.ebms.message.packaging.core;

import com.zallador.estd.ebms.util.MessageConstants;
import com.zallador.estd.ebms.util.StringUtil;

import java.io.Serializable;

import javax.xml.XMLConstants;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;

/**
 * Base of the header model: wraps one element, built without whitespace between children.
 */
public class Element implements Serializable {

	private static final long serialVersionUID = 4412470968722011307L;

	private transient OMElement element;

	/**
	 * Creates prefix:localName in namespaceURI and declares the namespace on it.
	 */
	public Element(String localName, String namespaceURI, String prefix) {
		OMFactory factory = OMAbstractFactory.getOMFactory();
		element = factory.createOMElement(localName, factory.createOMNamespace(namespaceURI, prefix));
	}

	private Element(OMElement element) {
		this.element = element;
	}

	public void addAttribute(String name, String value) {
		element.addAttribute(name, value, null);
	}

	/**
	 * Appends a child in the namespace bound to prefix. Returns null when the prefix is unbound.
	 */
	public Element addElement(String localName, String prefix) {
		OMNamespace ns = element.findNamespaceURI(prefix);
		if (ns == null) {
			return null;
		}
		return new Element(element.getOMFactory().createOMElement(localName, ns, element));
	}

	/**
	 * A null text leaves the element empty.
	 */
	public void setText(String text) {
		element.setText(text);
	}

	/**
	 * A null child adds nothing.
	 */
	public void addChild(Element child) {
		if (child != null) {
			element.addChild(child.getElement());
		}
	}

	public OMElement getElement() {
		return element;
	}

	/**
	 * Appends an eb child holding text; an optional child with empty text is left out (null).
	 */
	protected Element addEbElement(String localName, String text, boolean optional) {
		if (optional && StringUtil.isEmptyString(text)) {
			return null;
		}
		Element child = addElement(localName, MessageConstants.EB_PREFIX);
		child.setText(text);
		return child;
	}

	protected void addOptionalAttribute(String name, String value) {
		if (!StringUtil.isEmptyString(value)) {
			addAttribute(name, value);
		}
	}

	/**
	 * Appends eb:Description with xml:lang (default "en") when the description is not empty.
	 */
	protected void addDescription(String description, String lang) {
		Element child = addEbElement("Description", description, true);
		if (child != null) {
			OMElement el = child.getElement();
			el.addAttribute("lang", StringUtil.isEmptyString(lang) ? "en" : lang,
					el.getOMFactory().createOMNamespace(XMLConstants.XML_NS_URI, XMLConstants.XML_NS_PREFIX));
		}
	}

}
