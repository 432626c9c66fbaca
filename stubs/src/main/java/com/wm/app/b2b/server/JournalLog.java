// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server;

import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;

/** The server's journal log. */
public class JournalLog {

	private static final JournalLogHandler HANDLER = new JournalLogHandler();

	public static JournalLogHandler getHandler() {
		return HANDLER;
	}

	public static JournalLogProducer newProducer() {
		return new JournalLogProducer();
	}
}
