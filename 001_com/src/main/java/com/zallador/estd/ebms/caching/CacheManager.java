package com.zallador.estd.ebms.caching;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Element;

/**
 * Interface to add objects to Caching. Objects can be added in two ways
 * 1) Add to default cache. To add to default cache use put(Object key, Object value)
 * 2) Add to user/application defined cache. To add to user defined cache use put(String cacheName, Object key, Object value)
 * 
 */
public final class CacheManager {

	/**
	 * Instance to manager
	 */
	private static     CacheManager manager = null;
	/**
	 * Default cache. If user not defined any cache then default cache will be used
	 */
	public static final String CACHE_KEY_DEFAULT = "Default_Cache";
	/**
	 * category for cache - Mpc to Pmode mapping
	 */
	public static final String CACHE_KEY_MPC_PMODE_MAP = "MPC_pmode_map";
	/**
	 * category for cache - Duplicate detection 
	 */
	public static final String CACHE_KEY_DUPLICATE_DETECT = "Duplicate_Detection";
	/**
	 * Instance of Cache
	 */
	static ICache m_cache = null;

	/**
	 * constructor
	 */
	private CacheManager() {}

	/**
	 * initialize this manager for the first time
	 * Singleton pattern
	 */
	public static void initialize()  {
		// Each call replaces both the manager and the shared cache. getInstance calls this only
		// while no manager exists yet.
		manager = new CacheManager();
		m_cache = new EhCacheImpl();
		
	}

	/**
	 * Returns instance of the Cache Manager.
	 * @return cacheManager instance of CacheManager
	 */
	public static synchronized CacheManager getInstance() {
		if (manager == null) 
			initialize();
		return manager;
	}

	/**
	 * Put given key, value into default cache. This will use CacheManager.CACHE_KEY_DEFAULT as category
	 * @param key
	 * @param value
	 */
	public  void put(Object key, Object value) {
		// Every instance works on the one static m_cache, so the default cache is shared
		// process-wide.
		m_cache.put(CACHE_KEY_DEFAULT, key, value);
	}

	/**
	 * Get the key from default cache. This will use CacheManager.CACHE_KEY_DEFAULT as category
	 * @param key
	 */
	public Object get(Object key) {
		return m_cache.get(CACHE_KEY_DEFAULT, key);		
	}

	/**
	 * Delete the key from default cache. This will use CacheManager.CACHE_KEY_DEFAULT as category
	 * @param key
	 */
	public boolean remove(Object key) {
		return m_cache.remove(CACHE_KEY_DEFAULT, key);
	}
	
	/**
	 * Put given key, value into the given cache. Nothing is stored if the cache does not exist
	 * @param cacheName
	 * @param key
	 * @param value
	 */
	public  void put(String cacheName, Object key, Object value) {
		m_cache.put(cacheName, key, value);
	}
	
	/**
	 * Lock a key in the default cache
	 *
	 * @param key
	 */
	public void lock( String key) {
		// Takes the write lock on the key in the default cache. Every lock needs an unlock on the
		// same key, or other writers of that key block.
		m_cache.lock(CACHE_KEY_DEFAULT, key);
	}

	/**
	 * Unlock a key in the default cache
	 *
	 * @param key
	 */
	public void unlock( String key) {
		m_cache.unlock(CACHE_KEY_DEFAULT, key);
	}
	
	
	public static String getKey(String sMessageType, String sMessageID){
		// Example: getKey("UserMessage", "id1") gives "UserMessage$$id1".
		StringBuffer sb = new StringBuffer(sMessageType).append("$$").append(sMessageID);
		return sb.toString();
	}
	
	public List<String> getKeys(String regex){
		// getKeys exists only on EhCacheImpl, not on ICache, so m_cache must be an EhCacheImpl
		// here. Keys of the default cache must be Strings.
		List<String> keys = ((EhCacheImpl)m_cache).getKeys(CACHE_KEY_DEFAULT);
		ArrayList<String> resultKeys = new ArrayList<String>();
		for (String key: keys){
			// Matches by plain substring, not by regular expression. Example: "UserMessage$$"
			// matches every key getKey built for that type.
			if (key.contains(regex)){
				resultKeys.add(key);
			}
		}
		return resultKeys;
	}
	
	/**
	 * Removes only from the default cache.
	 */
	public void removeKeys(String regex){
		List<String> keys = getKeys(regex);
  		for (String key: keys){
			remove(key);
		}	
	}
	
	/**
	 * Puts the key/value in a user cache.
	 * A timeinSec of -10000 keeps the time to live of an existing entry.
	 *
	 * @param cacheName
	 * @param key
	 * @param value
	 * @param timeinSec
	 */
	public void put( String cacheName, String key, String value, int timeinSec) {
		// timeinSec > 0 sets a per-entry time to live. -10000 reuses the existing entry's time to
		// live. Zero or any other negative value stores with no per-entry time to live.
		if (timeinSec > 0)
			m_cache.put(cacheName, key, value,timeinSec);
		else if (timeinSec  == -10000) {
			Element elem = m_cache.getEntry(cacheName, key);
			if (elem != null) {
				int timetoLive = elem.getTimeToLive();
				// Zero means the existing entry carries no time to live of its own, so the plain
				// put keeps it that way.
				if (timetoLive == 0)
					m_cache.put(cacheName, key, value);
				else
					m_cache.put(cacheName, key, value, timetoLive);				
			}
			else 
				m_cache.put(cacheName, key, value);
		}
		else
			m_cache.put(cacheName, key, value);
	}

	/**
	 * Fetches the key's value from a user cache
	 *
	 * @param category
	 * @param key
	 * @return
	 */
	public Object get(String category, Object key) {
		return m_cache.get(category, key);
	}

	/**
	 * remove the key from user cache
	 *
	 * @param category
	 * @param key
	 * @return
	 */
	public boolean remove(String category, Object key) {
		return m_cache.remove(category, key);
	}
	


}
