package com.zallador.estd.ebms.util;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * AS4 configuration properties
 * 
 */

public final class EBMSConfig {

	/**
	 * Private constructor: all state and methods are static, so no instance is ever created.
	 */
	private EBMSConfig(String string) throws EBMSException {

	}

	/**
	 * Empty until init runs, so getters called before init see no file values and no defaults.
	 */
	private static Properties packageProperties = new Properties();

	private static HashMap<String, String> defaultProperties = new HashMap<String, String>();

	private static HashMap<Integer, String> statusCode = new HashMap<Integer, String>();

	/**
	 * Relative path, resolved against the process working directory.
	 */
	private static final String DEFAULT_CONFIG_FILE_PATH = "packages/WmAS4/config/config.cnf";

	private static void initDefaults() {

		// Defaults are kept as strings and parsed by the typed getters. A key mapped to null has
		// no default.
		defaultProperties.put("as4.message.securityHeader.timeToLive", "3600");
		defaultProperties.put("as4.pmode.validation", "true");

		defaultProperties.put("as4.message.requestTimeOut", "3000");
		defaultProperties.put("as4.twowaysync.requestTimeOut", "3000");

		defaultProperties.put("as4.pmode.cache", "false");

		// Resiliency group configurations default entries
		defaultProperties.put("as4.nonprimary.httpPorts", null);
		defaultProperties.put("as4.nonprimary.httpsPorts", null);
		defaultProperties.put("as4.rg.http.url", null);
		defaultProperties.put("as4.rg.https.url", null);
		defaultProperties.put("as4.throttling.maxThreadPoolCount",
				Integer.toString(Runtime.getRuntime().availableProcessors()));
		defaultProperties.put("as4.throttling.minThreadPoolCount", "1");
		defaultProperties.put("as4.throttling.keepAliveTime", "100");
		defaultProperties.put("as4.throttling.queueSize", "20");

		defaultProperties.put("as4.message.validateEBMSHeader", "true");

		// Large payload handling
		defaultProperties.put("as4.payload.large.enable", "false");
		defaultProperties.put("as4.payload.large.threshold", "16384");

		// multihop function
		defaultProperties.put("as4.multihop.routingfunction",
				"wm.ip.estd.as4.util.multihop:routingFunction");
		// Matches the 202 entry in the status text table below.
		defaultProperties.put("as4.http.responsecode", "202");
		// Derived last because it reads maxThreadPoolCount through getIntValue, so a configured
		// pool size wins over the processor count. Example: no configured value on 8 processors
		// gives "8".
		defaultProperties.put("as4.throttling.internalQueueSize", Integer
				.toString(getIntValue("as4.throttling.maxThreadPoolCount")));

		// Only 200, 202 and 204 have text; getStatusCode returns null for any other code.
		statusCode.put(200, "OK");
		statusCode.put(202, "Accepted");
		statusCode.put(204, "No Content");
	}

	/**
	 * Returns the status text for the given HTTP response code
	 * 
	 * @param httpResponseCode
	 * @return status text or null
	 */
	public static String getStatusCode(final Integer httpResponseCode) {
		return statusCode.get(httpResponseCode);
	}

	/**
	 * Method to get default value based on property key
	 * 
	 * @param key
	 * @return value
	 */
	private static String getDefaultValue(String key) {
		return defaultProperties.get(key);
	}

	/**
	 * Returns integer default value based on property key
	 * 
	 * @param key
	 * @return
	 */
	private static int getIntDefaultValue(String key) {
		return Integer.parseInt(getDefaultValue(key));
	}

	/**
	 * Returns boolean default value based on property key
	 * 
	 * @param key
	 * @return
	 */
	private static boolean getBooleanDefaultValue(String key) {
		return Boolean.parseBoolean(getDefaultValue(key));
	}

	/**
	 * Returns long default value based on property key
	 * 
	 * @param key
	 * @return
	 */
	public static long getLongDefaultValue(String key) {
		return Long.parseLong(getDefaultValue(key));
	}

	/**
	 * Returns double default based on property key
	 * 
	 * @param key
	 * @return
	 */
	private static double getDoubleDefaultValue(String key) {
		return Double.parseDouble(getDefaultValue(key));
	}

	/**
	 * Returns boolean actual value based on property key
	 * 
	 * @param key
	 *            property key
	 * @return property value or default value
	 */
	public static boolean getBooleanValue(String key) {
		boolean result = false;
		String resultString = getValue(key);
		// After trimming, only "true" in any case gives true. Every other non-empty text gives
		// false.
		if (!StringUtil.isEmptyString(resultString)) {
			resultString = resultString.trim();
			if (resultString.equalsIgnoreCase("true")) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = getBooleanDefaultValue(key);
		}
		return result;
	}

	/**
	 * Returns integer actual value based on property key
	 * 
	 * @param key
	 * @return
	 */
	public static int getIntValue(String key) {
		int result = 0;
		String resultString = getValue(key);
		if (!StringUtil.isEmptyString(resultString)) {
			try {
				// An unparsable value logs warning 1022 and returns 0; the default is not used.
				result = Integer.parseInt(resultString);
			} catch (Exception e) {
				EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL, 1022, new String[] { key,
						e.getMessage() });
			}
		} else {
			// Integer.parseInt(null) throws NumberFormatException, so a key with no default that
			// reaches here fails.
			result = getIntDefaultValue(key);
		}
		return result;
	}

	/**
	 * Returns long actual value based on property key
	 * 
	 * @param key
	 * @return
	 */
	public static long getLongValue(String key) {
		long result = 0L;
		String resultString = getValue(key);
		if (!StringUtil.isEmptyString(resultString)) {
			try {
				result = Long.parseLong(resultString);
			} catch (Exception e) {
				EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL, 1022, new String[] { key,
						e.getMessage() });
			}
		} else {
			result = getLongDefaultValue(key);
		}
		return result;
	}

	/**
	 * Returns the property value, when property is not defined then return
	 * default value
	 * 
	 * @param key
	 *            property key
	 * @return property value or default value or null
	 */
	public static String getValue(String key) {
		String value = packageProperties.getProperty(key);
		// An empty file value counts as unset. A whitespace-only value does not, and comes back as
		// "" after the trim.
		if (value == null || value.isEmpty()) {
			value = getDefaultValue(key);
		}
		if (value != null) {
			value = value.trim();
		}
		return value;
	}

	/**
	 * Initialize the AS4 configuration properties
	 * 
	 * @param configFile
	 *            Name of the configuration file
	 * @throws EBMSException
	 */
	public static void init(String configFile) throws EBMSException {

		// A null file name selects the package config file.
		if (configFile == null) {
			configFile = DEFAULT_CONFIG_FILE_PATH;
		}

		// Must run before initDefaults, because internalQueueSize is derived from the configured
		// maxThreadPoolCount. If loading throws, no defaults are installed.
		packageProperties = loadConfigFromPackage(configFile);

		initDefaults();

		EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3080, new String[] { getConfigProps() });
	}

	/**
	 * Loads the properties from the package configuration file
	 * 
	 * @return Properties that are read from the config file
	 * @throws EBMSException
	 */
	private static Properties loadConfigFromPackage(String configFile)
			throws EBMSException {

		EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1004, configFile);

		Properties properties = null;
		FileInputStream inputStream = null;

		try {
			File configFilePointer = new File(configFile);
			properties = new Properties();
			inputStream = new FileInputStream(configFilePointer);
			properties.load(inputStream);
		} catch (IOException ioe) {
			// Read failures, including a missing file, surface as EBMSException 3035.
			throw new EBMSException(EBMSLogger.FAC_GENERAL, 3035, new String[] { ioe.getMessage() }, ioe);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
					throw new EBMSException(EBMSLogger.FAC_GENERAL, 3035,
							new String[] { ioe.getMessage() }, ioe);
				}
			}
		}

		return properties;
	}

	/**
	 * Returns double actual value based on property key
	 * 
	 * @param key
	 * @return
	 */
	public static double getDoubleValue(String key) {

		double result = 0.0;
		String resultString = getValue(key);
		// Only null falls back to the default. An empty string fails to parse, is logged at info
		// level, and yields 0.0.
		if (resultString != null) {
			try {
				result = Double.parseDouble(resultString);
			} catch (Exception e) {
				EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1000, e.getLocalizedMessage());
			}
		} else {
			result = getDoubleDefaultValue(key);
		}
		return result;
	}

	/**
	 * getLargePayloadThreshold
	 * 
	 * @return threshold value
	 */
	public static long getLargePayloadThreshold() {
		long defaultThreshold = 16384L;
		long largePayloadThreshold = getLongValue("as4.payload.large.threshold");

		// Values below 16384 are raised to it. Example: 4096, or an unparsable value read as 0,
		// both give 16384.
		if (largePayloadThreshold < defaultThreshold) {

			largePayloadThreshold = defaultThreshold;
		}

		return largePayloadThreshold;
	}

	/**
	 * isLargeDocHandlingEnabled
	 * 
	 * @return isLargeDocHandlingEnabled
	 **/

	public static boolean isLargeDocHandlingEnabled() {

		return getBooleanValue("as4.payload.large.enable");
	}

	/**
	 * getConfigProps
	 * 
	 * @return Configuration properties
	 */
	public static String getConfigProps() {

		String configProp = "";
		StringBuffer configProps = new StringBuffer();

		Set<Map.Entry<Object, Object>> entrySet = packageProperties.entrySet();

		Iterator<Map.Entry<Object, Object>> iterator = entrySet.iterator();

		while (iterator.hasNext()) {

			Map.Entry<Object, Object> next = iterator.next();
			String key = next.getKey().toString();
			String value;

			// Logs the effective clamped threshold rather than the raw file text.
			if (key.equals("as4.payload.large.threshold")) {
				value = String.valueOf(EBMSConfig.getLargePayloadThreshold());
			} else {
				value = next.getValue().toString();
			}

			configProp = key + "->" + (value != null ? value : getDefaultValue(key));

			// Lists only keys from the file, in Properties hash order, each followed by ", ".
			configProps = configProps.append(configProp).append(", ");
		}

		return configProps.toString();

	}
}
