/*
 * Copies a slice of the internal buffer, length bytes starting at index, without checking it
 * against size().
 */
package com.zallador.estd.ebms.splitnjoin;

import java.io.ByteArrayOutputStream;

/**
 * The Class CustomByteArrayOutputStream.
 * 
 */

public class CustomByteArrayOutputStream extends ByteArrayOutputStream {

	public byte[] getByteArray(int length, int index) {

		byte[] temp = new byte[length];
		System.arraycopy(buf, index, temp, 0, length);
		return temp;
	}
}
