// Stands in for the integration server host (not product code): the registry of the listener port keys.
package com.wm.app.b2b.server.wss;

public class PortRegistry {
  private static String[] httpPortKey = new String[0];
  private static String[] httpsPortKey = new String[0];

  public static String[] getHttpPortKey() {
    return httpPortKey;
  }

  public static void setHttpPortKey(String[] keys) {
    httpPortKey = keys;
  }

  public static String[] getHttpsPortKey() {
    return httpsPortKey;
  }

  public static void setHttpsPortKey(String[] keys) {
    httpsPortKey = keys;
  }
}
