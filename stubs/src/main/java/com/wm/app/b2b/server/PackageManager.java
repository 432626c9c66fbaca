// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server;

import java.io.File;

/** The server's packages, each a folder under {@code <home>/packages}. */
public class PackageManager {

	public static Package getPackage(String name) {
		return new Package(name);
	}

	public static boolean isEnabled(String name) {
		return dir(name).isDirectory();
	}

	private static File dir(String name) {
		return new File(System.getProperty("user.dir"), "packages" + File.separator + name);
	}

	/** A package of the server. */
	public static class Package {

		private final String name;

		Package(String name) {
			this.name = name;
		}

		/** The package folder, created on demand. */
		public File getPackageDir() {
			File dir = dir(name);
			dir.mkdirs();
			return dir;
		}
	}
}
