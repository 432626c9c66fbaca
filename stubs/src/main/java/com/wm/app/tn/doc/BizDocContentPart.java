// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.doc;

import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A named content part: inline bytes, or large content held in a Reservation once the document is persisted. */
public class BizDocContentPart {
    private final String partName, mimeType;
    private byte[] bytes;
    private InputStream stream;
    private Reservation storageRef;

    public BizDocContentPart(String partName, String mimeType, byte[] bytes, int index) {
        this.partName = partName;
        this.mimeType = mimeType;
        this.bytes = bytes;
    }

    BizDocContentPart(String partName, String mimeType, InputStream stream) {
        this(partName, mimeType, null, -1);
        this.stream = stream;
    }

    public String getPartName() { return partName; }

    public String getMimeType() { return mimeType; }

    public byte[] getBytes() { return bytes; }

    public void setBytes(byte[] bytes) { this.bytes = bytes; }

    public Reservation getStorageRef() { return storageRef; }

    public Object getContent() throws IOException { return storageRef != null ? storageRef.getInputStream() : bytes; }

    /** Copies pending large content into a Reservation; the caller closes the stream after persist. */
    public void reserve() throws IOException, ReservationException {
        if (stream == null) {
            return;
        }
        Reservation r = ReservationAgent.current().createReservation(0);
        OutputStream out = r.getOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = stream.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        out.close();
        storageRef = r;
        stream = null;
    }
}
