// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.xml.sax.SAXException;

import net.sf.ehcache.CacheManager;

/**
 * The server's ehcache managers. A saved configuration becomes a live manager of the name it declares; the
 * enterprise-only {@code <persistence>} and {@code <terracotta>} elements are dropped, as ehcache-core cannot run them.
 */
public class CacheManagerUtil {

	public static String generateCacheManagerName(String name) {
		return name;
	}

	public static boolean cacheManagerExists(String name) {
		return CacheManager.getCacheManager(name) != null;
	}

	public static CacheManager getCacheManager(String name) {
		return CacheManager.getCacheManager(name);
	}

	/** Builds the manager that the ehcache XML file describes. */
	public static void saveConfiguration(File file, boolean overwrite) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			for (String tag : new String[] {"persistence", "terracotta"}) {
				NodeList nodes = doc.getElementsByTagName(tag);
				while (nodes.getLength() > 0) {
					nodes.item(0).getParentNode().removeChild(nodes.item(0));
				}
			}
			DOMImplementationLS ls = (DOMImplementationLS) doc.getImplementation();
			LSOutput out = ls.createLSOutput();
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			out.setByteStream(xml);
			ls.createLSSerializer().write(doc, out);
			CacheManager.newInstance(new ByteArrayInputStream(xml.toByteArray()));
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Cannot read the cache configuration " + file, e);
		}
	}
}
