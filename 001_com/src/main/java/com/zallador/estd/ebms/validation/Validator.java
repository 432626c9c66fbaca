/*
 * The PMode check contract: returning normally means valid, and any violation throws
 * PModeException.
 */
package com.zallador.estd.ebms.validation;

import com.zallador.estd.ebms.exception.PModeException;

public interface Validator {
	public void validate() throws PModeException;
}
