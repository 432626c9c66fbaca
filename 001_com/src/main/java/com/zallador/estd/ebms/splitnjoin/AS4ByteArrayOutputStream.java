package com.zallador.estd.ebms.splitnjoin;

import java.io.ByteArrayOutputStream;

/**
 * The Class AS4ByteArrayOutputStream.
 * 
 * Exposes the internal buffer of the ByteArrayOutputStream
 * instead of copying it.
 * 
 * @see java.io.ByteArrayOutputStream
 */
public class AS4ByteArrayOutputStream extends ByteArrayOutputStream {

	/**
	 * Instantiates a new as4 byte array output stream.
	 */
	public AS4ByteArrayOutputStream() {

		super();

	}

	/**
	 * Exposes the buffer outside ByteArrayOutputStream so that its data is not 
	 * copied.
	 */
	public byte[] getBytes() {
		// Returns the live internal buffer without copying; only the first size() bytes hold
		// written data, and a later write may replace the array.
		return buf;
	}

	/**
	 * To byte array also exposes the buffer used by the output stream
	 * so that its data is not copied to a new byte array.
	 * The returned array may be longer than size().
	 */
	public synchronized byte[] toByteArray() {		
		// Same buffer as getBytes, so callers must bound reads by size().
		return buf;
	}
}
