/*
 * Validates a one-way pull PMode: the request UM legs first, then the request SM leg's MPC and
 * protocol address; the first broken rule throws PModeException.
 */
package com.zallador.estd.ebms.validation.pmode;

import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;

public class LegValidatorForOneWayPull extends LegValidator {

	private final Leg[] requestUMLegs;
	private final Leg requestSMLeg;

	public LegValidatorForOneWayPull(PMode pmode) {
		super(pmode);
		requestUMLegs = pmode.getRequestUMLegs();
		requestSMLeg = pmode.getRequestSMLeg();
	}

	public void validate() throws PModeException {
		validateUMLegs(requestUMLegs);

		for (Leg requestUM : requestUMLegs) {
			if (PModeUtil.isSendReceiptEnabled(requestUM)) {
				// A UM leg with receipts on must use the callback reply pattern, else 3057.
				if (!PModeUtil.receiptAsCallback(requestUM)) {
					throw new PModeException(EBMSLogger.FAC_GENERAL, 3057, new String[] {
							pmode.getPmodeId(), REPLY_PATTERN, requestUM.getLabel(), pmode.getMepBinding() });
				}
			}
		}
		// Runs before the address check and throws 3029 if the SM leg is missing.
		super.validateSMLegParams(requestSMLeg, requestUMLegs);
		super.validateProtocolAddressParams(requestSMLeg);

	}

	protected void validateUMLegs(Leg[] umLegs) throws PModeException {

		super.validateUMLegs(umLegs);
	}
}
