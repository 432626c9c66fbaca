// Stands in for the integration server host (not product code).
package com.wm.app.log;

import com.wm.util.JournalLogger;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** Writes journal entries to the server log (standard output), one line each. */
public class JournalLogProducer {

	/** Entries above the journal level ({@link JournalLogger#getLevel()}) are not written. */
	public void logEntry(String bundleName, String product, int facility, int minor, int severity,
			String defaultText, String[] args, boolean flag) {
		if (severity > JournalLogger.getLevel()) {
			return;
		}
		String text = defaultText;
		if (bundleName != null) {
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
			String key = String.valueOf(minor);
			if (bundle.containsKey(key)) {
				text = MessageFormat.format(bundle.getString(key), (Object[]) args);
			}
		}
		System.out.println("[" + product + "." + facility + "." + minor + "] " + text);
	}
}
