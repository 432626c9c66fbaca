package com.zallador.estd.ebms.message.packaging.core;

import com.zallador.estd.ebms.util.MessageConstants;
import com.zallador.estd.ebms.util.StringUtil;

/**
 * eb:PayloadInfo with one eb:PartInfo[@href] per part: Schema, Description and PartProperties,
 * each only when given.
 */
public class PayloadInfo extends Element {

	private static final long serialVersionUID = 6964004722736860449L;

	public PayloadInfo() {
		super("PayloadInfo", MessageConstants.EB_NS, MessageConstants.EB_PREFIX);
	}

	/**
	 * A SOAP Body part referenced without href.
	 */
	public void addPartInfo(String schemaLocation, String schemaNamespace, String schemaVersion,
			String description) {
		addPartInfo(null, schemaLocation, schemaNamespace, schemaVersion, description, null, null);
	}

	/**
	 * The href is written as given; names and values are paired by index.
	 */
	public void addPartInfo(String href, String schemaLocation, String schemaNamespace, String schemaVersion,
			String description, String[] propertyNames, String[] propertyValues) {
		Element partInfo = addElement("PartInfo", MessageConstants.EB_PREFIX);
		partInfo.addOptionalAttribute("href", href);
		if (!StringUtil.isEmptyString(schemaLocation)) {
			Element schema = partInfo.addElement("Schema", MessageConstants.EB_PREFIX);
			schema.addAttribute("location", schemaLocation);
			schema.addOptionalAttribute("namespace", schemaNamespace);
			schema.addOptionalAttribute("version", schemaVersion);
		}
		partInfo.addDescription(description, null);
		if (propertyNames != null && propertyNames.length > 0) {
			MessageProperties properties = new MessageProperties("PartProperties");
			for (int i = 0; i < propertyNames.length; i++) {
				properties.addProperty(propertyNames[i], propertyValues[i]);
			}
			partInfo.addChild(properties);
		}
	}
}
