// Stands in for the integration server host (not product code): the server's home, resources and Axis2 engine.
package com.wm.app.b2b.server;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;

public class Server {
  private static ConfigurationContext axisConfigContext;

  public static String getHomeDir() {
    return System.getProperty("user.dir");
  }

  public static Resources getResources() {
    return new Resources();
  }

  /** Built once from the host's axis2.xml, with the repository of the package WmAS4's config folder. */
  public static synchronized ConfigurationContext getAxisConfigContext() {
    if (axisConfigContext == null) {
      File axis2Xml = new File(getHomeDir(), "config/axis2.xml");
      axis2Xml.getParentFile().mkdirs();
      try (InputStream in = Server.class.getResourceAsStream("/standin/host/axis2.xml")) {
        Files.copy(in, axis2Xml.toPath(), StandardCopyOption.REPLACE_EXISTING);
        axisConfigContext = ConfigurationContextFactory.createConfigurationContextFromFileSystem(
            new File(getHomeDir(), "packages/WmAS4/config").getPath(), axis2Xml.getPath());
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    return axisConfigContext;
  }

  public static class Resources {
    public File getPackageManifest(String name) {
      return new File(getHomeDir(), "packages/" + name + "/manifest.v3");
    }

    public File getCachingDir() {
      File dir = new File(getHomeDir(), "caching");
      dir.mkdirs();
      return dir;
    }
  }
}
