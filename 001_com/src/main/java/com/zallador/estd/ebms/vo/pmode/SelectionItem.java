/*
 * Describes one element name with its value and a nested array of further SelectionItem entries,
 * so items can form a tree of any depth.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class SelectionItem implements VirtualObject {
	private static final long serialVersionUID = -4851470140840828267L;

	private String element;
	private String elementvalue;
	/**
	 * May be null; the setter stores the array reference it is given, so the caller and this
	 * object share the same array.
	 */
	private SelectionItem[] attributeList;

	@Override
	public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
		return true;
	}

	@Override
	public void init() throws VirtualObjectException {
	}
	
	@Override
	public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {
		return true;
	}

	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public String getElementvalue() {
		return elementvalue;
	}

	public void setElementvalue(String elementvalue) {
		this.elementvalue = elementvalue;
	}

	public SelectionItem[] getAttributeList() {
		return attributeList;
	}

	public void setAttributeList(SelectionItem[] attributeList) {
		this.attributeList = attributeList;
	}
	
	/**
	 * Only element decides the result: null, "" or "   " give true. elementvalue and attributeList
	 * are ignored, so an item with children but a blank element still counts as empty.
	 */
	public boolean isEmpty() {
		return getElement() == null || getElement().trim().equals("");
	}

}
