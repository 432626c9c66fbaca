// Stands in for the integration server host (not product code).
package com.wm.util.tspace;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;

/** Hands out large-content storage: each reservation is a temporary file. */
public class ReservationAgent {

	private static final ReservationAgent CURRENT = new ReservationAgent();

	public static ReservationAgent current() {
		return CURRENT;
	}

	public Reservation createReservation(long size) throws ReservationException {
		try {
			return new Reservation(File.createTempFile("reservation", ".tmp"), size);
		} catch (IOException e) {
			throw new ReservationException("Cannot reserve " + size + " bytes", e);
		}
	}

	/** A file grows as it is written, so only the recorded size changes. */
	public void resizeReservation(Reservation reservation, long size) {
		reservation.size = size;
	}

	/** Releases the storage. */
	public void removeReference(SoftReference<Reservation> ref) {
		Reservation reservation = ref.get();
		if (reservation != null) {
			reservation.file.delete();
		}
	}
}
