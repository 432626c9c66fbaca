// Stands in for the integration server host (not product code).
package com.wm.lang.ns;

/** A service name "folder.sub:svc". */
public class NSName {

	private final String name;

	private NSName(String name) {
		this.name = name;
	}

	public static NSName create(String name) {
		return new NSName(name);
	}

	public String toString() {
		return name;
	}
}
