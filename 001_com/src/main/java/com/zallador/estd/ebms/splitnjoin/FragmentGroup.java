/*
 * Tracks one group of message fragments being reassembled. A sorted concurrent map keyed by
 * fragment number holds one FragmentEntry per received fragment. The group also keeps the declared
 * fragment count, sender, receiver and a status code. Every setter, and the constructor through
 * setStatus, writes the object back into CacheManager under FRAGMENT_ plus the group id, the same
 * key FragmentCacheManager builds, so the cached state follows each change. Status starts as
 * ACTIVE; isComplete switches it to COMPLETE once the entry count reaches the fragment count,
 * while setRejected and setExpired set their status and drop the entry map.
 */
package com.zallador.estd.ebms.splitnjoin;

import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.vo.messaging.MessageFragmentVO;

import java.io.Serializable;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The Class Fragment Group.
 * 
 * 
 */

public class FragmentGroup implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 8619579170156472212L;

	/** The Constant STATUS_ACTIVE. */
	public static final int STATUS_ACTIVE = 0;

	/** The Constant STATUS_COMPLETE. */
	public static final int STATUS_COMPLETE = 1;

	/** The Constant STATUS_EXPIRED. */
	public static final int STATUS_EXPIRED = 2;

	/** The Constant STATUS_REJECTED. */
	public static final int STATUS_REJECTED = 3;

	/** The status strings. */
	private static final String[] STRING_STATUS = { "ACTIVE", "COMPLETE", "EXPIRED", "REJECTED" };

	/** The group id. */
	private String groupId;

	/** The status. */
	private volatile int status;

	private int lastFragmentNumber;

	private long messageSize;

	private int fragmentCount;

	private boolean messageHeaderReceived;

	private boolean actionValueSet;

	private boolean compressionInfoSet;

	/** The conversation id. */
	private final String conversationID;

	/** The expiry time. */
	private final long expiryTime;

	/** The fg entries. */
	private ConcurrentSkipListMap<Integer, FragmentEntry> fgEntries = new ConcurrentSkipListMap<>();

	private String sender;
	private String receiver;

	/**
	 * purge fg data to free up some space
	 */
	public void purge() {
		// After this, getFgEntries returns null, so addFragment and isComplete must not run on
		// this group; FragmentJoiner's merge checks for null and merges nothing.
		fgEntries = null;
	}

	public int getLastFragmentNumber() {
		return lastFragmentNumber;
	}

	public void setLastFragmentNumber(int lastFragmentNumber) {
		this.lastFragmentNumber = lastFragmentNumber;
		updateThyselfInCache();
	}

	public long getMessageSize() {
		return messageSize;
	}

	public void setMessageSize(long messageSize) {
		this.messageSize = messageSize;
		updateThyselfInCache();
	}

	public boolean isMessageHeaderReceived() {
		return messageHeaderReceived;
	}

	public void setMessageHeaderReceived(boolean messageHeaderReceived) {
		this.messageHeaderReceived = messageHeaderReceived;
		updateThyselfInCache();
	}

	public boolean isActionValueSet() {
		return actionValueSet;
	}

	public void setActionValueSet(boolean actionValueSet) {
		this.actionValueSet = actionValueSet;
		updateThyselfInCache();
	}

	public boolean isCompressionInfoSet() {
		return compressionInfoSet;
	}

	public void setCompressionInfoSet(boolean compressionInfoSet) {
		this.compressionInfoSet = compressionInfoSet;
		updateThyselfInCache();
	}

	/**
	 * Stores this object under the current group id, replacing the cached view of the group with
	 * this instance.
	 */
	private void updateThyselfInCache() {
		CacheManager.getInstance().put("FRAGMENT_" + this.getGroupId(), this);
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
		updateThyselfInCache();
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
		updateThyselfInCache();
	}

	/**
	 * Instantiates a new fragment group.
	 * 
	 * @param groupId
	 *            the group id
	 * @param conversationId
	 *            the conversation id
	 * @param timeToLive
	 *            the time to live
	 */
	public FragmentGroup(String groupId, String conversationId, String timeToLive) {

		this.groupId = groupId;
		this.conversationID = conversationId;
		// setStatus already puts the group into the cache here, before expiryTime is assigned.
		this.setStatus(STATUS_ACTIVE);

		if (!StringUtil.isEmptyString(timeToLive)) {
			// Time to live is in seconds: "300" gives the current time plus 300000 ms, and the
			// 1000L factor keeps the product in long. A non-numeric value throws
			// NumberFormatException.
			this.expiryTime = System.currentTimeMillis() + Integer.parseInt(timeToLive) * 1000L;
		} else {
			// Zero means no expiry, since isExpired only tests a positive expiryTime.
			this.expiryTime = 0L;
		}
	}

	/**
	 * Gets the group id.
	 * 
	 * @return the group id
	 */
	public String getGroupId() {

		return groupId;
	}

	/**
	 * Sets the group id.
	 * 
	 * @param groupId
	 *            the group id
	 */
	public void setGroupId(String groupId) {

		this.groupId = groupId;
		// When the id changes, the cache write goes to the new key; this code leaves any entry
		// under the old key as it was.
		updateThyselfInCache();
	}

	/**
	 * Gets the fg entries.
	 * 
	 * @return the fg entries
	 */
	public ConcurrentSkipListMap<Integer, FragmentEntry> getFgEntries() {

		return fgEntries;
	}

	public boolean checkIfAlive() {

		return false;
	}

	/**
	 * Gets the expiry time.
	 * 
	 * @return the expiry time
	 */
	public long getExpiryTime() {
		return expiryTime;
	}

	public void addFragment(MessageFragmentVO fragment, String bizDocID) {

		FragmentEntry entry = new FragmentEntry();

		entry.setBizDocID(bizDocID);
		entry.setFragmentNumber(Integer.parseInt(fragment.getFragmentNumber()));
		entry.setGroupID(fragment.getGroupID());

		// Entries are keyed by number, so a repeated fragment number replaces the earlier entry
		// and does not raise the size that isComplete compares.
		this.fgEntries.put(entry.getFragmentNumber(), entry);

		// Only fragments that carry a count update it, and the last one seen wins.
		if (fragment.getFragmentCount() != null) {
			int fCount = Integer.parseInt(fragment.getFragmentCount());
			this.setFragmentCount(fCount);
		}
	}

	public boolean isActive() {
		return this.getStatus() == STATUS_ACTIVE;
	}

	public boolean isComplete() {
		// Example: fragmentCount 3 with entries 1, 2 and 3 sets COMPLETE and writes to the cache;
		// while the count is still 0 this never returns true.
		if (this.fragmentCount > 0 && fgEntries.size() == this.fragmentCount) {
			this.status = STATUS_COMPLETE;
			updateThyselfInCache();
			return true;
		}
		return false;
	}

	public boolean isExpired() {
		boolean expired = false;
		// Only reports expiry and rewrites the cache; the status stays unchanged until setExpired
		// is called.
		if (expiryTime > 0 && expiryTime < System.currentTimeMillis()) {
			expired = true;
			updateThyselfInCache();
		}
		return expired;
	}

	public void setRejected() {
		this.setStatus(STATUS_REJECTED);
		this.purge();
	}

	public void setExpired() {
		this.setStatus(STATUS_EXPIRED);
		this.purge();
	}

	public boolean hasRejectedFragments() {
		return this.getStatus() == STATUS_REJECTED;
	}

	public int getFragmentCount() {
		return fragmentCount;
	}

	public void setFragmentCount(int fragmentCount) {
		this.fragmentCount = fragmentCount;
		updateThyselfInCache();
	}

	public int getStatus() {
		return status;
	}

	public String getStatusAsString() {
		String stringStatus = "NONE";

		// Codes outside 0 to 3 give "NONE"; FragmentCacheManager matches these strings ignoring
		// case.
		if (this.status >= 0 && this.status < STRING_STATUS.length) {
			stringStatus = STRING_STATUS[status];
		}

		return stringStatus;
	}

	public void setStatus(int status) {
		this.status = status;
		updateThyselfInCache();
	}

	public String getConversationID() {
		return conversationID;
	}
}
