// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.err;

/** One activity-log entry of a document. */
public class ActivityLogEntry {
    private final String type, brief, full;

    private ActivityLogEntry(String type, String brief, String full) {
        this.type = type;
        this.brief = brief;
        this.full = full;
    }

    public static ActivityLogEntry createMessage(String type, String brief, String full) {
        return new ActivityLogEntry(type, brief, full);
    }

    public String toString() { return type + ": " + brief + ": " + full; }
}
