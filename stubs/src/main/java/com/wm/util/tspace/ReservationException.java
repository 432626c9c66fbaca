// Stands in for the integration server host (not product code).
package com.wm.util.tspace;

/** Failure to reserve large-content storage. */
public class ReservationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReservationException(String message, Throwable cause) {
		super(message, cause);
	}
}
