package com.zallador.estd.ebms.util;

import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.logging.EBMSLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Manager class for all MPC
 * 
 */

public final class MPCManager {

	/**
	 * Created eagerly when the class loads; every caller shares this instance.
	 */
	private static MPCManager mpcManager = new MPCManager();

	private MPCManager() {
	}

	public static MPCManager getInstance() {
		return mpcManager;
	}

	/**
	 * Store the provided business document id in the MPC with the given name
	 * 
	 * @param mpcName
	 *            The name MPC in which the details are to be stored
	 * @param bizDocID
	 *            Business document id
	 */
	public synchronized void storeInMPC(String mpcName, String bizDocID) {

		// The cache entry for an MPC name is expected to be a ConcurrentLinkedQueue of business
		// document ids.
		@SuppressWarnings("unchecked")
		ConcurrentLinkedQueue<String> queue = (ConcurrentLinkedQueue<String>) CacheManager
				.getInstance().get(mpcName);

		if (queue == null) {
			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3047, new String[] { mpcName });
			queue = new ConcurrentLinkedQueue<String>();
		}
		// Duplicate ids are kept; the queue is FIFO.
		queue.add(bizDocID);
		EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3048, new String[] { mpcName });

		// Putting the queue back is what registers a newly created queue; existing queues are put
		// back too.
		CacheManager.getInstance().put(mpcName, queue);
	}

	/**
	 * Remove the provided business document id from the specified MPC name
	 * 
	 * @param mpcName
	 *            MPC name
	 * @param bizDocIDs
	 *            Array of business document ids. If the value is null or if the
	 *            array is empty then all business document details stored in
	 *            the MPC are removed
	 */
	public synchronized void clearMPC(String mpcName, String[] bizDocIDs) {

		// A null or empty id array drops the whole MPC entry from the cache.
		if (bizDocIDs == null || bizDocIDs.length == 0) {
			CacheManager.getInstance().remove(mpcName);
		} else {

			@SuppressWarnings("unchecked")
			ConcurrentLinkedQueue<String> queue = (ConcurrentLinkedQueue<String>) CacheManager
					.getInstance().get(mpcName);

			if (queue != null) {
				for (int i = 0; i < bizDocIDs.length; i++) {
					// Each call removes at most one occurrence of the id. Ids not present are
					// ignored.
					queue.remove(bizDocIDs[i]);
				}
			}
		}

		EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1017, new String[] { mpcName });
	}

	/**
	 * Gets the contents of MPC. The content will be transfered to a array list
	 * where each element is a message id which was placed in the queue
	 * 
	 * @param mpcName
	 *            The name of the MPC for which the content details are to be
	 *            retrieved
	 * @return The list of elements in the MPC
	 */
	public ArrayList<String> getMPCContents(String mpcName) {

		@SuppressWarnings("unchecked")
		ConcurrentLinkedQueue<String> queue = (ConcurrentLinkedQueue<String>) CacheManager
				.getInstance().get(mpcName);

		// Returns a new list, never null, in queue order. Changes to the list do not touch the
		// queue.
		ArrayList<String> bizDocIds = new ArrayList<String>();

		if (queue != null && !queue.isEmpty()) {
			@SuppressWarnings("rawtypes")
			Iterator iter = queue.iterator();
			while (iter.hasNext()) {
				bizDocIds.add((String) iter.next());
			}
		}
		return bizDocIds;
	}

	/**
	 * Removes and returns the head element of the given MPC
	 * 
	 * @param mpcName
	 *            Name of the MPC
	 * @return The top element in the MPC queue
	 */
	public synchronized String getFromMPC(String mpcName) {
		// Only the two read methods map an empty name to the ebMS 3.0 default MPC. storeInMPC and
		// clearMPC use the name as given.
		if (StringUtil.isEmptyString(mpcName)) {
			mpcName = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/defaultMPC";
		}

		String bizDocID = null;

		@SuppressWarnings("unchecked")
		ConcurrentLinkedQueue<String> queue = (ConcurrentLinkedQueue<String>) CacheManager
				.getInstance().get(mpcName);

		// Returns null when the MPC is unknown or empty; otherwise removes the oldest id.
		if (queue != null && (!queue.isEmpty())) {
			bizDocID = queue.poll();
			CacheManager.getInstance().put(mpcName, queue);
		}
		return bizDocID;
	}

	/**
	 * Gets the MPC queue from the cache for retrieving the elements
	 * 
	 * @param mpcName
	 *            The name of the MPC
	 * @return The queue
	 */
	public ConcurrentLinkedQueue<String> getQueueFromMPC(String mpcName) {
		if (StringUtil.isEmptyString(mpcName)) {
			mpcName = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/defaultMPC";
		}

		@SuppressWarnings("unchecked")
		ConcurrentLinkedQueue<String> queue = (ConcurrentLinkedQueue<String>) CacheManager
				.getInstance().get(mpcName);
		// The new queue is not stored in the cache, so ids added to it are not seen by the other
		// methods.
		if (queue == null) {
			queue = new ConcurrentLinkedQueue<String>();
		}
		return queue;
	}
}
