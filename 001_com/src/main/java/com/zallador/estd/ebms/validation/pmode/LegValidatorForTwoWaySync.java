/*
 * Checks the legs of a Two-Way/Sync P-Mode. Request legs must report errors as a response, must
 * have receipts and retries turned off, and must pass the base protocol-address check. Reply legs
 * must have retries off and must pass the protocol-address and reception-awareness checks. Both
 * leg arrays are read once, in the constructor.
 */
package com.zallador.estd.ebms.validation.pmode;

import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;

public class LegValidatorForTwoWaySync extends LegValidator {
	Leg[] requestUMLegs = null;
	Leg[] replyUMLegs = null;

	public LegValidatorForTwoWaySync(PMode pmode) {
		super(pmode);

		requestUMLegs = pmode.getRequestUMLegs();
		replyUMLegs = pmode.getReplyUMLegs();
	}

	/**
	 * Each failure throws code 3091 with the pmode id, the parameter path, the leg label, the
	 * required value and the MEP binding; the first failing leg stops validation.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void validate() throws PModeException {
		// The base request-leg checks run before the per-leg loop, so their errors are reported
		// before any per-leg error.
		super.validateUMLegs(requestUMLegs);

		for (Leg leg : requestUMLegs) {
			boolean errorAsResponse = PModeUtil.errorAsResponse(leg);
			if (!errorAsResponse)
				throw new PModeException(EBMSLogger.FAC_GENERAL, 3091, new String[] { pmode.getPmodeId(), "errorHandling/report/asResponse", leg.getLabel(), "true",pmode.getMepBinding() });

			boolean sendReceiptEnabled = PModeUtil.isSendReceiptEnabled(leg);
			if (sendReceiptEnabled)
				throw new PModeException(EBMSLogger.FAC_GENERAL, 3091, new String[] { pmode.getPmodeId(), "security/receipt", leg.getLabel(),	"false", pmode.getMepBinding() });

			validateRetryParams(leg);
			super.validateProtocolAddressParams(leg);
		}

		// The reply legs get their own base check, and only after every request leg has passed.
		super.validateReplyUMLegs(replyUMLegs);
		for (Leg leg : replyUMLegs) {

			validateRetryParams(leg);

			super.validateProtocolAddressParams(leg);
			super.validateReceptionAwarenessParams(leg);

		}

	}

	/**
	 * The same rule is applied to both request and reply legs: a leg with retries enabled fails
	 * with required value "false".
	 */
	private void validateRetryParams(Leg leg) throws PModeException {
		boolean retryEnabled = PModeUtil.isRetryEnabled(leg);
		if (retryEnabled)
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3091, new String[] { pmode.getPmodeId(), "receptionAwareness/retry/enabled", leg.getLabel(),	"false", pmode.getMepBinding() });
	}
}
