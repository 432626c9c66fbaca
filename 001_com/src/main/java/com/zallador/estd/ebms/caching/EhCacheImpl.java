/*
 * Wraps an Ehcache manager obtained through the server's CacheManagerUtil and serves the named
 * caches that CacheManager uses. The constructor chooses a manager name by cluster awareness, has
 * createConfig write and register an XML configuration when no manager of that name exists, then
 * looks the manager up. Every operation first fetches the named cache; when it is absent, reads
 * return null or false and writes do nothing. get, remove, getKeys, lock and unlock log and
 * swallow exceptions, while the put variants and getEntry let them propagate.
 */
package com.zallador.estd.ebms.caching;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.b2b.server.cluster.ClusterManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * An implementation of the interface to the EHCache internal caching.
 */
public class EhCacheImpl implements ICache {
	
	
	/**
	 * Set once by the constructor and cleared by shutdown; all cache lookups go through it.
	 */
	private net.sf.ehcache.CacheManager cacheManager = null;

	
	
	public EhCacheImpl () {

		try {
			String cacheMgrNm = null;
			String cacheManagerName = null; 

			// A cluster-aware server uses a separate manager, whose generated file declares
			// Terracotta-clustered caches instead of local restartable persistence.
			if(ClusterManager.isClusterAware())
				cacheManagerName = "AS4_CLUSTER";
			else
				cacheManagerName = "AS4";

			// Must run before the lookup so the manager is already registered when getCacheManager
			// asks for it.
			createConfig(cacheManagerName);
			cacheMgrNm = CacheManagerUtil.generateCacheManagerName(cacheManagerName);
			cacheManager = CacheManagerUtil.getCacheManager(cacheMgrNm);
			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1006);
		} catch (IOException e) {
			EBMSLogger.logError(e);
		}

	}

	/**
	 * Gets the key from the given cache
	 * @param key
	 * @return
	 */
	public Object get(String cacheName, Object key) {
		try {
			Cache cache = cacheManager.getCache(cacheName);
			// A missing cache is reported the same way as a missing key.
			if (cache == null) {
				return null;
			}
			Element ele = cache.get(key);
			if (ele == null)
				return null;
			return ele.getObjectValue();
		} catch (Exception e) {
			EBMSLogger.logError(e);
			return null;
		}
	}

	/**
	 * Puts the key in the given cache
	 * @param key
	 * @param value
	 */
	public void put(String cacheName, Object key, Object value) {
		Cache cache = cacheManager.getCache(cacheName);
		// Without the cache the entry is silently dropped; no exception or log tells the caller.
		if (cache != null) {
			Element e = new Element(key, value);
			cache.put(e);
		}
	}

	/**
	 * Removes the key from the cache.
	 * @param key
	 */
	public boolean remove(String cacheName, Object key) {

		try {
			Cache cache = cacheManager.getCache(cacheName);
			if (cache == null) {
				return false;
			}
			// Ehcache's result, true only when the key was present.
			return cache.remove(key);
		} catch (Exception e) {
			EBMSLogger.logError(e);
			return false;
		}
	}
	
	public List<String> getKeys(String cacheName){
		try {
			Cache cache = cacheManager.getCache(cacheName);
			if (cache == null) {
				// Returns null, not an empty list, when the cache is absent or the lookup fails.
				return null;
			}
			// Ehcache returns a raw List; treating it as strings holds only while every key stored
			// in this cache is a String.
			return cache.getKeys();
		}
		catch (Exception e) {
			EBMSLogger.logError(e);
			return null;
		}
	}

	public void lock (String cacheName, String lockKey) {
		try {
			Cache cache = cacheManager.getCache(cacheName);
			if (cache != null) {
				// Blocks until the write lock on this key is held; it stays held until unlock is
				// called with the same cache and key.
				cache.acquireWriteLockOnKey(lockKey);
			}
		} catch (Exception e) {
			EBMSLogger.logError(e);
		}
	}

	public void unlock (String cacheName, String lockKey ) {
		try {
			Cache cache = cacheManager.getCache(cacheName);
			if (cache != null) {
				cache.releaseWriteLockOnKey(lockKey);
			}
		} catch (Exception e) {
			EBMSLogger.logError(e);
		}
	}

	public void shutdown(){
		// The field is cleared afterwards, so this must be the last call on the instance.
		cacheManager.shutdown();
		cacheManager = null;
	}
	
	
	/**
	 * Create an Ehcache configuration file if the file is not exists
	 *
	 * @param file
	 * @param cmName
	 * @throws IOException
	 */
	private static void createCfgFile(File file, String cmName) throws IOException {

		// An existing file is not kept: the FileWriter below truncates and rewrites it.
		if (!file.exists() && !file.createNewFile()) {
			EBMSLogger.logError(EBMSLogger.FAC_GENERAL, 3000, new String[] {(new StringBuilder()).append("Not able to create cache ").append(file.getName()).append(" in the path ").append(
					file.getAbsolutePath()).toString()});
		}

		EBMSLogger.logInfo("Creating ehcache config file "+file.getAbsolutePath()+" cacheManager Name : "+cmName );

		FileWriter fw = new FileWriter(file);
		PrintWriter pw = new PrintWriter(fw);
		pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		pw.println();
		pw.println("<ehcache xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		pw.println("         xsi:noNamespaceSchemaLocation=\"ehcache.xsd\"");
		// Receives the generated manager name, so the file names the same manager that the
		// constructor later looks up.
		pw.println("         name=\""+cmName+"\"");
		pw.println("         updateCheck=\"false\" monitoring=\"on\"");
		pw.println("         dynamicConfig=\"true\">");
		pw.println();
        if(!ClusterManager.isClusterAware())
            pw.println("<diskStore path=\"./cacheStore/ZallaDor-IS-AS4\">");
        else
            pw.println("<diskStore path=\"./cacheStore/ZallaDor-IS-AS4_CLUSTER\">");
		pw.println("</diskStore>");
		pw.println();
		pw.println();
		// These three cache names must match CacheManager's category constants, or its puts and
		// gets find no cache.
		pw.println("    <cache name=\"Default_Cache\"");
		pw.println("            eternal=\"false\"");
		pw.println("            maxEntriesLocalHeap=\"50000\"");
		pw.println("            statistics=\"false\">");
		if (!ClusterManager.isClusterAware()) {
			pw.println("     <persistence strategy=\"localRestartable\"");
			pw.println(" \t\tsynchronousWrites=\"true\"/>");
		} else {
			pw.println("    <terracotta clustered=\"true\">");
			pw.println("     <nonstop timeoutMillis=\"30000\">");
			pw.println("     </nonstop>");
			pw.println("    </terracotta> ");
		}
		pw.println("    </cache>");
		// This cache stays heap-only in both modes, so its entries neither survive a restart nor
		// are shared across a cluster.
		pw.println("    <cache name=\"MPC_pmode_map\"");
		pw.println("            eternal=\"false\"");
		pw.println("            maxEntriesLocalHeap=\"50000\"");
		pw.println("            statistics=\"false\">");	
		pw.println("    </cache>");
		pw.println("    <cache name=\"Duplicate_Detection\"");
		pw.println("            eternal=\"false\"");
		pw.println("            maxEntriesLocalHeap=\"50000\"");
		pw.println("            statistics=\"false\">");
		if (!ClusterManager.isClusterAware()) {
			pw.println("     <persistence strategy=\"localRestartable\"");
			pw.println(" \t\tsynchronousWrites=\"true\"/>");
		} else {
			pw.println("    <terracotta clustered=\"true\">");
			pw.println("     <nonstop timeoutMillis=\"30000\">");
			pw.println("     </nonstop>");
			pw.println("    </terracotta> ");
		}
		pw.println("    </cache>");
		pw.println();
		pw.println("</ehcache>");

		pw.close();
	}


	/**
	 * Create an Ehcache configuration file in the server's caching directory
	 * if the cache manager does not exist yet
	 *
	 * @param cmName
	 * @throws IOException
	 */
	private static void createConfig(String cmName) throws IOException {
		String cacheMgrNm = CacheManagerUtil.generateCacheManagerName(cmName);
		String cfgFileNm = "ZallaDor-IS-" + cmName + ".xml";
		EBMSLogger.logInfo("The cacheManager Name is "+cmName );
		// The file is written only for a manager that is not yet registered, so an existing
		// configuration is left alone.
		if (!CacheManagerUtil.cacheManagerExists(cacheMgrNm)) {
			EBMSLogger.logInfo("The cacheManager "+ cmName +" is not present. Creating the ehcache config file");
			File cfgDir = Server.getResources().getCachingDir();
			File cfgFile = new File(cfgDir, cfgFileNm);
			createCfgFile(cfgFile, cacheMgrNm);
			CacheManagerUtil.saveConfiguration(cfgFile, false);
		}
	}

	/**
	 * Put the value to a given cache with the given timeToLiveSeconds
	 *
	 * @param cacheName
	 * @param key
	 * @param value
	 * @param timeToLiveSeconds
	 */
	public void put(String cacheName, Object key, Object value,  int timeToLiveSeconds) {
		Cache cache = cacheManager.getCache(cacheName);
		if (cache != null) {       	
			Element e = new Element(key, value);
			// The time to live is set on the element itself, so it applies to this entry alone.
			e.setTimeToLive(timeToLiveSeconds);
			cache.put(e);
		}
	}
	
	/**
	 * Hands back the raw Element so callers can inspect its metadata, as CacheManager does to keep
	 * an entry's time to live.
	 */
	public Element getEntry(String cacheName, String key) {
		Cache cache = cacheManager.getCache(cacheName);
		if (cache != null) {
			return cache.get(key);
		}
		return null;

	}	

}//End EhCacheImpl
