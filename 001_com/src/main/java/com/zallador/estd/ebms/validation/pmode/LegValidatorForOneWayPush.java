/*
 * Validates a one-way push PMode: each request UM leg's parameters, then its protocol address and
 * reception-awareness retry settings.
 */
package com.zallador.estd.ebms.validation.pmode;

import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;

public class LegValidatorForOneWayPush extends LegValidator {

	Leg[] requestUMLegs = null;

	public LegValidatorForOneWayPush(PMode pmode) {
		super(pmode);
		requestUMLegs = pmode.getRequestUMLegs();
	}

	public void validate() throws PModeException {
		// Rejects a null or empty leg array with 3029 before the loop reads it.
		super.validateUMLegs(requestUMLegs);
		
		for (Leg leg : requestUMLegs) {
			super.validateProtocolAddressParams(leg);
			super.validateReceptionAwarenessParams(leg);
		}

	}

}
