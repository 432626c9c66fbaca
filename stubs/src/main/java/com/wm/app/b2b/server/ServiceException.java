// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server;

/** Failure of a service. */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
