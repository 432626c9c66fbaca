/*
 * Operations over named caches, with each call naming its cache; EhCacheImpl implements them, and
 * getEntry exposes the Ehcache Element type to callers.
 */
package com.zallador.estd.ebms.caching;

import net.sf.ehcache.Element;

/**
     * Interface to implement caching machanism
     *
     */
    public interface ICache {

	public void put(String cacheName, Object key, Object value);

	public boolean remove(String cacheName, Object key);

	public void put(String cacheName, Object key, Object value, int timeOut );
	
	public  Object get(String cacheName, Object key);

	public void lock(String cacheName, String lockKey);

	public void unlock(String cacheName, String lockKey);

	public Element getEntry(String cacheName, String key);

}
