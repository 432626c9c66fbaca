/*
 * Collects reliability settings: three nested delivery-mode objects and three group-related
 * strings, with a getter and setter for each and VirtualObject callbacks that do no work.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

public class Reliability implements VirtualObject {
	private static final long serialVersionUID = -2555107499983650235L;

	/**
	 * These fields have package access, so other classes in this package can read or assign them
	 * directly without going through the setters.
	 */
	AtLeastOnce atLeastOnce;
	AtMostOnce atMostOnce;
	InOrder inOrder;
	/**
	 * Group values are stored as given; nothing here parses or checks them.
	 */
	String startGroup;
	String correlation;
	String terminateGroup;

	public AtLeastOnce getAtLeastOnce() {
		return atLeastOnce;
	}

	public void setAtLeastOnce(AtLeastOnce atLeastOnce) {
		this.atLeastOnce = atLeastOnce;
	}

	public AtMostOnce getAtMostOnce() {
		return atMostOnce;
	}

	public void setAtMostOnce(AtMostOnce atMostOnce) {
		this.atMostOnce = atMostOnce;
	}

	public InOrder getInOrder() {
		return inOrder;
	}

	public void setInOrder(InOrder inOrder) {
		this.inOrder = inOrder;
	}

	public String getStartGroup() {
		return startGroup;
	}

	public void setStartGroup(String startGroup) {
		this.startGroup = startGroup;
	}

	public String getCorrelation() {
		return correlation;
	}

	public void setCorrelation(String correlation) {
		this.correlation = correlation;
	}

	public String getTerminateGroup() {
		return terminateGroup;
	}

	public void setTerminateGroup(String terminateGroup) {
		this.terminateGroup = terminateGroup;
	}

	/**
	 * Returns true regardless of arguments; init does nothing and variableChanged returns true for
	 * every change, so no field is validated or derived in this class.
	 */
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
}
