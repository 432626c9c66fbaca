/*
 * Runs the AS4 package's startup sequence on the integration server and keeps the throttling state
 * used afterwards. startup initializes logging and configuration first, because every later step
 * reads EBMSConfig or logs. It then registers listener ports and Trading Networks document types
 * and rules, fills the PMode cache, sets validation, starts the task executor thread, sets Axis2
 * attachment caching, empties the keystore folder and computes the two-way thread threshold. An
 * exception in any step skips the remaining steps and is logged with code 3000. The executor reset
 * methods, the counter methods and shutdown all rely on fields that startup sets.
 */
package com.zallador.estd.ebms;

import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.throttlingFramework.TaskExecutor;
import com.zallador.estd.ebms.util.EBMSConfig;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.security.SecurityUtil;
import com.zallador.estd.ebms.util.tn.AS4BizDocType;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.validation.pmode.PModeValidator;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.wss.PortRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.axis2.context.ConfigurationContext;

public class AdminImpl {
  /**
   * Set once at class load and shared by all instances; configureLargePayloadHandling writes
   * attachment properties into this context.
   */
  private static ConfigurationContext axisConfigContext = Server.getAxisConfigContext();
  private TaskExecutor exe;
  private Thread taskExeThread;
  /**
   * Count of two-way push/pull operations in progress: raised by thresholdReached, lowered only
   * through decrementTwoWayPushPullThreadCount, and reset to 0 at startup.
   */
  private final AtomicInteger twoWayPushPullThreadCount = new AtomicInteger();
  private static final String SERVER_THREADPOOL = "watt.server.threadPool";
  /**
   * Threshold for that count, set to the ceiling of 80% of the server thread pool size.
   */
  private double threadCount;

  public static ConfigurationContext getAxisConfigContext() {
    return axisConfigContext;
  }

  public void startup() {
    try {
      EBMSLogger.init(null);
      EBMSConfig.init(null);
      configurePorts();

      registerTNDocumentTypes();
      registerProcessingRules();
      CacheManager.initialize();
      cacheTPAs();
      configureValidators();
      initializeTaskExecutor();
      configureLargePayloadHandling();
      
      // Runs after the steps above, so a failure in any of them leaves old keystore files in
      // place.
      clearKeystoreFolder();
      initializeThreadCountTwoWay();
    } catch (Exception e) {
      EBMSLogger.logError(EBMSLogger.FAC_GENERAL, 3000, e.getMessage(), e);
    }
  }

  /**
   * If the system property is missing, Float.valueOf throws NullPointerException, which reaches
   * startup's catch; because this is the last step, nothing else is skipped.
   */
  private void initializeThreadCountTwoWay() {
    String threadPool = System.getProperty(SERVER_THREADPOOL);
    // Example: a pool of 11 gives 11 * 0.8 = 8.8, rounded up to 9.
    threadCount = Math.ceil(Float.valueOf(threadPool)*0.8);
    twoWayPushPullThreadCount.set(0);
  }

  /**
   * The count is incremented on every call, even when true is returned, so each call needs a
   * matching decrement. With a threshold of 9, the tenth call made without a decrement returns
   * true.
   */
  public synchronized boolean thresholdReached() {
    return incrementTwoWayPushPullThreadCount() > threadCount;
  }
  
   /**
    * Builds <server home>/packages/WmAS4/<keystore folder> and deletes each direct entry. Return
    * values of delete are not checked, and File.delete removes a directory only when it is empty.
    * Errors are logged here so startup is not aborted.
    */
   private void clearKeystoreFolder() {
    try {
      StringBuilder keystoreFolderBuilder = new StringBuilder();
      keystoreFolderBuilder.append(Server.getHomeDir()).append(File.separator).append("packages").append(File.separator);
      keystoreFolderBuilder.append("WmAS4").append(File.separator).append(SecurityUtil.KEYSTORE_FOLDER);
      File keystoreDir = new File(keystoreFolderBuilder.toString());
      if (keystoreDir.exists()) {
        for (File f : keystoreDir.listFiles()) {
          f.delete();
        }
      }
    } catch (Exception e) {
      EBMSLogger.logError(EBMSLogger.FAC_GENERAL, 3000, e.getMessage(), e);
    }
  }

  /**
   * Depends on startup having reached initializeTaskExecutor; before that taskExeThread is null.
   */
  public void shutdown() {
    shutdownTaskExecutor();
  }

  private void initializeTaskExecutor() {
    int maxthreadPoolSize = EBMSConfig.getIntValue("as4.throttling.maxThreadPoolCount");
    int minthreadPoolSize = EBMSConfig.getIntValue("as4.throttling.minThreadPoolCount");
    int keepAliveTime = EBMSConfig.getIntValue("as4.throttling.keepAliveTime");

    exe = new TaskExecutor(minthreadPoolSize, maxthreadPoolSize, keepAliveTime);
    // The executor runs on its own thread; the reset methods below call exe directly from the
    // caller's thread.
    taskExeThread = new Thread(exe);
    taskExeThread.start();
  }

  private void shutdownTaskExecutor() {
    taskExeThread.interrupt();
  }

  public void resetMaxThreadPoolSize(int count) {
    exe.resetMaxThreadPoolSize(count);
  }

  public void resetMinThreadPoolSize(int count) {
    exe.resetMinThreadPoolSize(count);
  }

  public void resetKeepAliveAttribute(int seconds) {
    exe.resetKeepAliveAttribute(seconds);
  }

  public int decrementTwoWayPushPullThreadCount() {
    return twoWayPushPullThreadCount.decrementAndGet();
  }

  public int incrementTwoWayPushPullThreadCount() {
    return twoWayPushPullThreadCount.incrementAndGet();
  }

  /**
   * When enabled, passes Axis2 the attachment caching flag, the inbound directory
   * WmAS4/attachments/inbound and the threshold, converted to a string.
   */
  private void configureLargePayloadHandling() {
    if (EBMSConfig.isLargeDocHandlingEnabled()) {
      EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3078);

      long largePayloadThreshold = EBMSConfig.getLargePayloadThreshold();
      EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3081, new String[] { String.valueOf(largePayloadThreshold) });

      axisConfigContext.setProperty("cacheAttachments", "true");
      String as4PackagePath = PackageManager.getPackage("WmAS4").getPackageDir().getAbsolutePath();
      File inAttachmentsDir = new File(as4PackagePath + File.separator + "attachments" + File.separator + "inbound");
      axisConfigContext.setProperty("attachmentDIR", inAttachmentsDir.getAbsolutePath());
      axisConfigContext.setProperty("sizeThreshold", String.valueOf(largePayloadThreshold));
    } else {
      EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3079);
    }
  }

  private void configureValidators() {
    boolean enablePModeValidation = EBMSConfig.getBooleanValue("as4.pmode.validation");
    PModeValidator.setEnabled(enablePModeValidation);
  }

  private void registerTNDocumentTypes() {
    AS4BizDocType.registerTNBizDocTypes();
  }

  private static void registerProcessingRules() {
    TNUtil.registerProcessingRule("AS4 Default Rule", "AS4 Default Rule", AS4BizDocType.getAllDocTypes(), null);
  }

  /**
   * Each PMode is stored under "sender$$receiver$$pmodeId", for example sender A, receiver B and
   * id P1 give "A$$B$$P1". A repeated key overwrites the earlier entry, but pmodeCount still
   * counts it. The same cache region also holds the MPC map under the key "MPC_pmode_map".
   */
  private void cacheTPAs() throws PModeException {
    boolean cacheTPAs = EBMSConfig.getBooleanValue("as4.pmode.cache");
    if (cacheTPAs) {
      EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1005, new String[] { "as4.pmode.cache", String.valueOf(cacheTPAs) });
      EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1002);
      CacheManager cacheManagerInstance = CacheManager.getInstance();
      PMode[] pmodes = TNUtil.fetchAllPModes();
      int pmodeCount = 0;
      if ((cacheTPAs) && (pmodes != null) && (pmodes.length > 0)) {

        String pmodeKey = null;
        for (PMode pmode : pmodes) {
          pmodeKey = new StringBuffer(pmode.getSenderId()).append("$$")
              .append(pmode.getReceiverId()).append("$$")
              .append(pmode.getPmodeId()).toString();
          cacheManagerInstance.put("MPC_pmode_map", pmodeKey, pmode);
          pmodeCount++;
        }
        EBMSLogger.logDebug(EBMSLogger.FAC_GENERAL, 1003, String.valueOf(pmodeCount));
        // Built from the full array after the loop, so it covers every fetched PMode.
        cacheManagerInstance.put("MPC_pmode_map", "MPC_pmode_map", PModeUtil.buildMPCPModeMap(pmodes));
      }
    }
  }

  /**
   * Each block re-reads the registry and appends to it, so entries added by an earlier block are
   * kept. Values are split on commas and are not trimmed: "5555,5556" adds HTTPListener@5555 and
   * HTTPListener@5556.
   */
  private void configurePorts() {
    String nonPrimaryHTTPports = EBMSConfig.getValue("as4.nonprimary.httpPorts");
    String nonPrimaryHTTPSports = EBMSConfig.getValue("as4.nonprimary.httpsPorts");
    String dmzHTTP = EBMSConfig.getValue("as4.rg.http.url");
    String dmzHTTPS = EBMSConfig.getValue("as4.rg.https.url");

    if (!StringUtil.isEmptyString(nonPrimaryHTTPports)) {
      EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1019, new String[] { nonPrimaryHTTPports });
      String[] configuredHttpPorts = com.wm.app.b2b.server.wss.PortRegistry.getHttpPortKey();
      ArrayList<String> finalHttpPorts = new ArrayList<>();

      for (String port : configuredHttpPorts) {
        finalHttpPorts.add(port);
      }

      for (String as4port : nonPrimaryHTTPports.split(",")) {
        finalHttpPorts.add("HTTPListener@" + as4port);
      }

      PortRegistry.setHttpPortKey(finalHttpPorts.toArray(new String[0]));
    }

    if (!StringUtil.isEmptyString(dmzHTTP)) {
      String[] configuredHttpPorts = com.wm.app.b2b.server.wss.PortRegistry.getHttpPortKey();
      ArrayList<String> finalHttpPorts = new ArrayList<>();

      for (String port : configuredHttpPorts) {
        finalHttpPorts.add(port);
      }

      // Each entry must be host:port. For example "gw:8080" becomes HTTPListener@8080@gw. An entry
      // without a colon throws ArrayIndexOutOfBoundsException, which aborts the rest of startup.
      for (String hostPort : dmzHTTP.split(",")) {
        String[] tokens = hostPort.split(":");
        finalHttpPorts.add("HTTPListener@" + tokens[1] + "@" + tokens[0]);
      }

      PortRegistry.setHttpPortKey(finalHttpPorts.toArray(new String[0]));
    }

    if (!StringUtil.isEmptyString(dmzHTTPS)) {
      String[] configuredHttpsPorts = com.wm.app.b2b.server.wss.PortRegistry.getHttpsPortKey();
      ArrayList<String> finalHttpsPorts = new ArrayList<>();

      for (String port : configuredHttpsPorts) {
        finalHttpsPorts.add(port);
      }

      for (String hostPort : dmzHTTPS.split(",")) {
        String[] tokens = hostPort.split(":");
        finalHttpsPorts.add("HTTPSListener@" + tokens[1] + "@" + tokens[0]);
      }

      PortRegistry.setHttpsPortKey(finalHttpsPorts.toArray(new String[0]));
    }

    if (!StringUtil.isEmptyString(nonPrimaryHTTPSports)) {
      EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1020, new String[] { nonPrimaryHTTPSports });
      String[] configuredHttpsPorts = com.wm.app.b2b.server.wss.PortRegistry.getHttpsPortKey();
      ArrayList<String> finalHttpsPorts = new ArrayList<>();

      for (String port : configuredHttpsPorts) {
        finalHttpsPorts.add(port);
      }

      for (String as4port : nonPrimaryHTTPSports.split(",")) {
        finalHttpsPorts.add("HTTPSListener@" + as4port);
      }

      PortRegistry.setHttpsPortKey(finalHttpsPorts.toArray(new String[0]));
    }
  }
}
