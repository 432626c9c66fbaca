/*
 * A single check; BaseSpecification stops running its bench at the first false.
 */
package com.zallador.estd.ebms.validation;

public interface SpecificScenario {
	public boolean validate() throws Exception;
}
