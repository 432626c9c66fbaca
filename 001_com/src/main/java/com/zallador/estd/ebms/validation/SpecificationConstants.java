/*
 * Type keys under which SpecValidator stores and looks up each specification.
 */
package com.zallador.estd.ebms.validation;

public interface SpecificationConstants {
	public static final int FRAGMENT_SPECIFICATION_TYPE = 100;
	public static final int PMODE_SPECIFICATION_TYPE = 200;
}
