// Stands in for the integration server host (not product code).
package com.wm.util.tspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the content of a {@link Reservation}. */
public class ReservationInputStream extends InputStream {

	private final InputStream in;

	ReservationInputStream(File file) throws IOException {
		in = new FileInputStream(file);
	}

	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	public int available() throws IOException {
		return in.available();
	}

	public void close() throws IOException {
		in.close();
	}
}
