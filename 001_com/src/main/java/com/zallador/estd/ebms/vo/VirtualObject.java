package com.zallador.estd.ebms.vo;

import java.io.Serializable;

/**
 * This Object represents the VirtualObject class, which has to be implemented
 * by all data types that acts as VOs
 * 
 * 
 */
public interface VirtualObject extends Serializable {
	/**
	 * This method inits the object further, this method is invoked as the last
	 * step of the reading process. This is invoked by the VirtualObjectFactory
	 * <code>
	 * <br>
	 * public class MyVirtualObject implements VirtualObject<br>
	 * {	<br>
	 * 	private String myField1 = null;<br>
	 * 	<br>
	 *	public String getMyField1() {<br>
	 *		return myField1;<br>
	 *	}<br>
			<br>
	 *	public void setMyField1(String myField1) {<br>
	 *		myField1 = myField1;<br>
	 *	}<br>
	 *<br>
	 *	public void init () {	<br>
	 *		myField1 = myField1.trim();<br>
	 *	}<br>
	 *	<br>
	 *}<br>
	 * </code>
	 * 
	 * @throws VirtualObjectException
	 */
	public void init() throws VirtualObjectException;

	/**
	 * This method set the default values. This method is invoked as soon as any
	 * variable changes its value.
	 * <code>
	 * <br>
	 * public class MyVirtualObject implements VirtualObject<br>
	 * {	<br>
	 * 	private String myField1 = "Is null";<br>
	 *	public String getMyField1() {<br>
	 *		return myField1;<br>
	 *	}<br>
			<br>
	 *	public void setMyField1(String myField1) {<br>
	 *		myField1 = myField1;<br>
	 *	}<br>
	 *<br>
	 *	public boolean variableChanged (String name, Object originalObject, Object changedObject) {	<br>
	 *		String myField1 = "Is null";<br>
	 *		return true;
	 * 	}<br>
	 *	}	<br>
	 *<br>
	 *}<br>
	 * </code>
	 * 
	 * @throws VirtualObjectException
	 */
	public boolean variableChanged (String name, Object originalObject, Object changedObject) throws VirtualObjectException;
	
	/**
	 * This method can be overidden if an exception is thrown while setting up a
	 * field
	 * 
	 * @param name
	 *            name of the field
	 * @param value
	 *            Value that is used to set the field
	 * @param e
	 *            Exception occurred
	 * @return true if the error is to be accepted and reading is to continue.
	 *         false if the reading process needs to be stopped
	 * @throws VirtualObjectException
	 */
	public boolean errorOccured(String name, Object value, Exception e) throws VirtualObjectException;
}
