// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server.cluster;

/** Cluster membership: the stand-in server is never clustered. */
public class ClusterManager {

	public static boolean isClusterAware() {
		return false;
	}
}
