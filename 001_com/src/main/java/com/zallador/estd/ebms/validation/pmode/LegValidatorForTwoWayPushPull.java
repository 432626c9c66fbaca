/*
 * Validates a two-way PMode. Request UM legs get parameter, address and reception-awareness
 * checks. The request SM leg must share an MPC with one of them and have a valid address. Reply UM
 * legs must use callback receipts, keep retry off, and pass the UM leg checks.
 */
package com.zallador.estd.ebms.validation.pmode;

import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;

public class LegValidatorForTwoWayPushPull extends LegValidator {

	Leg[] requestUMLegs = null;
	Leg[] replyUMLegs = null;
	private final Leg requestSMLeg;

	public LegValidatorForTwoWayPushPull(PMode pmode) {
		super(pmode);
		requestUMLegs = pmode.getRequestUMLegs();
		replyUMLegs = pmode.getReplyUMLegs();
		requestSMLeg = pmode.getRequestSMLeg();

	}

	public void validate() throws PModeException {
		super.validateUMLegs(requestUMLegs);

		for (Leg leg : requestUMLegs) {
			super.validateProtocolAddressParams(leg);
			super.validateReceptionAwarenessParams(leg);
		}

		super.validateSMLegParams(requestSMLeg, requestUMLegs);
		super.validateProtocolAddressParams(requestSMLeg);

		// The receipt pattern and retry rules for reply legs are checked before the shared UM leg
		// checks at the end of validate.
		for (Leg replyUM : replyUMLegs) {
			boolean sendReceiptEnabled = PModeUtil.isSendReceiptEnabled(replyUM);

			if (sendReceiptEnabled) {
				if (!PModeUtil.receiptAsCallback(replyUM)) {
					throw new PModeException(EBMSLogger.FAC_GENERAL, 3057, new String[] {
							pmode.getPmodeId(), REPLY_PATTERN, replyUM.getLabel(), pmode.getMepBinding() });
				}
			}
			validateRetryParams(replyUM);

		}
		super.validateUMLegs(replyUMLegs);

	}

	/**
	 * Any retry enabled on a reply leg is rejected with 3091, naming RETRY, the leg label and the
	 * required value false.
	 */
	private void validateRetryParams(Leg leg) throws PModeException {
		boolean retryEnabled = PModeUtil.isRetryEnabled(leg);
		if (retryEnabled) {
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3091, new String[] { pmode.getPmodeId(),
					RETRY, leg.getLabel(), "false", pmode.getMepBinding() });
		}
	}

}
