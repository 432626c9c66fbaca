package com.zallador.estd.ebms.splitnjoin;

import java.io.Serializable;

/**
 * The Class FragmentEntry.
 *
 */
public class FragmentEntry implements Serializable{

	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = -5275878846443449958L;
	
	/** The fragment number. */
	private int fragmentNumber;
	
	/** The biz doc id. */
	private String bizDocID;
	
	/** The group id. */
	private String groupID;

	/**
	 * Gets the fragment number.
	 *
	 * @return the fragment number
	 */
	public int getFragmentNumber() {
		return fragmentNumber;
	}

	/**
	 * Sets the fragment number.
	 *
	 * @param fragmentNumber the new fragment number
	 */
	public void setFragmentNumber(int fragmentNumber) {
		// This number keys the entry in FragmentGroup's map, and FragmentJoiner looks entries up
		// as 1 through n.
		this.fragmentNumber = fragmentNumber;
	}

	/**
	 * Gets the biz doc id.
	 *
	 * @return the biz doc id
	 */
	public String getBizDocID() {
		return bizDocID;
	}

	/**
	 * Sets the biz doc id.
	 *
	 * @param bizDocID the new biz doc id
	 */
	public void setBizDocID(String bizDocID) {
		// Names the TN document whose "Fragment" content part holds this fragment's bytes.
		this.bizDocID = bizDocID;
	}

	/**
	 * Gets the group id.
	 *
	 * @return the group id
	 */
	public String getGroupID() {
		return groupID;
	}

	/**
	 * Sets the group id.
	 *
	 * @param groupID the new group id
	 */
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
}
