// Stands in for the integration server host (not product code).
package com.wm.util.tspace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

/** Large-content storage backed by a temporary file; it can be read any number of times. */
public class Reservation {

	final File file;
	long size;

	Reservation(File file, long size) {
		this.file = file;
		this.size = size;
	}

	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	public InputStream getInputStream() throws IOException {
		return new ReservationInputStream(file);
	}

	public long getReservationSize() {
		return size;
	}

	/** The handle that {@link ReservationAgent#removeReference} releases. */
	public SoftReference<Reservation> getSoftReference() {
		return new SoftReference<>(this);
	}
}
