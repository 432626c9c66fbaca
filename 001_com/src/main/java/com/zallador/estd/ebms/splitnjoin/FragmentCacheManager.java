package com.zallador.estd.ebms.splitnjoin;

import com.zallador.estd.ebms.caching.CacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class FragmentCacheManager.
 * 
 * 
 */
public final class FragmentCacheManager {

	/** The single instance. */
	private static FragmentCacheManager frgCacheManager = null;
	
	/** The fragment key prefix. */
	private static final String FRAGMENT_KEY_PREFIX = "FRAGMENT_";
		
	/**
	 * Instantiates a new fragment cache manager.
	 */
	private FragmentCacheManager(){

	}
	
	/**
	 * Gets the single instance of FragmentCacheManager.
	 * 
	 * @return single instance of FragmentCacheManager
	 */
	public synchronized static FragmentCacheManager getInstance()
	{		 
		// Synchronized so that concurrent first calls create only one instance.
		if (frgCacheManager == null)
		{
			frgCacheManager = new FragmentCacheManager();
		}
		return frgCacheManager;				
	}
	
	/**
	 * Puts the fragments group in cache.
	 * @param key 		The fragment group key.
	 * @param object 	The fragment group object.
	 */
	public void put(String key, Object object)
	{
		// The prefix keeps fragment groups apart from other CacheManager entries; FragmentGroup
		// caches itself under the same "FRAGMENT_" prefix, so the two must stay equal.
		String newKey = FRAGMENT_KEY_PREFIX + key;
		CacheManager.getInstance().put(newKey , object);
	}
	
	/**
	 * Gets the fragments group from cache.
	 * 
	 * @param key
	 *            The key of the fragment group
	 * @return the FragmentGroup object
	 */
	public Object get(String key)
	{
		String newKey = FRAGMENT_KEY_PREFIX + key;
		return CacheManager.getInstance().get(newKey);
	}

	/**
	 * Removes the fragments group from cache.
	 * @param key
	 * 				The key of the fragment group
	 * @return the FragmentGroup object
	 */
	public Object remove(String key)
	{
		String newKey = FRAGMENT_KEY_PREFIX + key;
		return CacheManager.getInstance().remove(newKey
				);
	}
	
	/**
	 * Gets the group status.
	 * 
	 * @param groupID
	 *            The group id
	 * @return the int group status
	 */
	public int getGroupStatus(String groupID) {
		
		
		// The caller must pass the id of a group that is cached as a FragmentGroup.
		String newKey = FRAGMENT_KEY_PREFIX + groupID;
		
		FragmentGroup grp = (FragmentGroup) CacheManager.getInstance().get(newKey);
		return grp.getStatus();
	}
	
	
	/**
	 * Removes the groups from cache.
	 * 
	 * @param groupIDs
	 *            The array of group id's
	 */
	public void removeGroups(String [] groupIDs)
	{
		if (groupIDs != null)
		{
			for (int index=0;index < groupIDs.length; index++ )
			{
				String newKey = FRAGMENT_KEY_PREFIX + groupIDs[index];
				
				CacheManager.getInstance().remove(newKey);
			}
		}		
	}
	
	/**
	 * Clears all the groups from cache.
	 */
	public void clearAllGroups()
	{
		// Removes every cached key carrying the fragment prefix, whatever the group status.
		CacheManager.getInstance().removeKeys(FRAGMENT_KEY_PREFIX);
	}
	
	/**
	 * Gets the list of group id's from cache of specified group status.
	 * 
	 * @return the list of group id's
	 */
	public List<String> getGroupList(String status)
	{
		// The returned keys are passed to get as they are, with no prefix added.
		List<String> keys = CacheManager.getInstance().getKeys(FRAGMENT_KEY_PREFIX);
		List<String> groupList = new ArrayList<String>();
		
		for (int index = 0; index < keys.size(); index++ )
		{
			FragmentGroup grp = (FragmentGroup) CacheManager.getInstance().get(keys.get(index));
			
			// Matched case-insensitively against ACTIVE, COMPLETE, EXPIRED, REJECTED or NONE.
			if (grp.getStatusAsString().equalsIgnoreCase(status))
			{
				groupList.add(grp.getGroupId());
			}
		}		
		
		return groupList;
	}
	
	/**
	 * Clears the group.
	 * 
	 * @param status the status
	 * @param groupIds the group ids
	 */
	public void clearGroup(String status, String[] groupIds)
	{
		// Given ids remove those groups whatever their status; a null or empty array removes every
		// group whose status matches.
		if (groupIds != null && groupIds.length > 0)
		{
			for (int index=0;index < groupIds.length; index++ )
			{
				// remove adds the prefix, so these are plain group ids.
				getInstance().remove(groupIds[index]);
			}
		}
		else
		{
			List<String> keys = CacheManager.getInstance().getKeys(FRAGMENT_KEY_PREFIX);
			
			for (int index = 0; index < keys.size(); index++ )
			{
				FragmentGroup grp = (FragmentGroup) CacheManager.getInstance().get(keys.get(index));
				
				if (grp.getStatusAsString().equalsIgnoreCase(status))
				{
					CacheManager.getInstance().remove(keys.get(index));
				}
			}
		}
		
				
	}
}
