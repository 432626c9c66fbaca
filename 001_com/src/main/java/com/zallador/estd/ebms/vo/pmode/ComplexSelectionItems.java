package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * VirtualObject for an element, its value, its attribute items and its child items.
 */
public class ComplexSelectionItems implements VirtualObject
{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -4851470140840828267L;
	
	private String element;
	private String elementValue;
	/**
	 * Both arrays are stored and returned as the same references, not copies. A change made
	 * through either side is seen by both.
	 */
	private SelectionItem[] attributeList;
	private SelectionItem[] childItems;
	
	/* (non-Javadoc)
	 * @see com.zallador.estd.ebms.vo.VirtualObject#errorOccured(java.lang.String, java.lang.Object, java.lang.Exception)
	 */
	@Override
	public boolean errorOccured(String attributeName, Object attributeValue, Exception realException) throws VirtualObjectException
	{
		return true;
	}
	/* (non-Javadoc)
	 * @see com.zallador.estd.ebms.vo.VirtualObject#init()
	 */
	@Override
	public void init() throws VirtualObjectException
	{
		
	}
	/* (non-Javadoc)
	 * @see com.zallador.estd.ebms.vo.VirtualObject#variableChanged(java.lang.String, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean variableChanged(String variableName, Object oldValue, Object newValue) throws VirtualObjectException
	{
		return true;
	}
	/**
	 * @return the element
	 */
	public String getElement()
	{
		return element;
	}
	/**
	 * @param element the element to set
	 */
	public void setElement(String element)
	{
		this.element = element;
	}
	/**
	 * @return the elementvalue
	 */
	public String getElementValue()
	{
		return elementValue;
	}
	/**
	 * @param elementvalue the elementvalue to set
	 */
	public void setElementValue(String elementvalue)
	{
		this.elementValue = elementvalue;
	}
	/**
	 * @return the attributeList
	 */
	public SelectionItem[] getAttributeList()
	{
		return attributeList;
	}
	/**
	 * @param attributeList the attributeList to set
	 */
	public void setAttributeList(SelectionItem[] attributeList)
	{
		this.attributeList = attributeList;
	}
	/**
	 * @return the childItems
	 */
	public SelectionItem[] getChildItems()
	{
		return childItems;
	}
	/**
	 * @param childItems the childItems to set
	 */
	public void setChildItems(SelectionItem[] childItems)
	{
		this.childItems = childItems;
	}
	
	/**
	 * Only element decides emptiness. Null, "" or whitespace such as "  " give true, even when
	 * elementValue, attributeList or childItems are set.
	 */
	public boolean isEmpty()
	{
		return (getElement() == null || getElement().trim().equals(""));
	}
}
