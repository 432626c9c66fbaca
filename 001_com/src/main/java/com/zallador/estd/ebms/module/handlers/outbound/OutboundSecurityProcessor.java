/*
 * Prepares Rampart WS-Security processing for an outbound message from the security settings of
 * the current PMode leg. When a leg is present and its security is enabled, the handler engages
 * the rampart module, creates keystores and builds a Neethi policy through SecurityConfig. It then
 * adjusts that policy step by step with SecurityUtil and stores it in the context as
 * "rampartPolicy". With no leg, the rampart module is disengaged instead. EBMSException errors are
 * logged and raised as an AxisFault.
 */
package com.zallador.estd.ebms.module.handlers.outbound;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.security.SecurityConfig;
import com.zallador.estd.ebms.util.security.SecurityUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.Security;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.handlers.AbstractHandler;
import org.apache.neethi.Policy;

public class OutboundSecurityProcessor extends AbstractHandler {
	public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
		/* Bypass handling here */
		if (MessageContextUtil.skipAS4Handlers(msgContext))
			return InvocationResponse.CONTINUE;

		EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 1000, MessageContextUtil.logPrefix(msgContext, getName()));

		/*
		 * Reset the Rampart security policy in the message context; it is only set again when security is enabled
		 * for the current leg
		 */
		msgContext.setProperty("rampartPolicy", null);

		Leg currentLeg = (Leg) msgContext.getProperty("PMODE_LEG");
		MessageVO messageVO = (MessageVO) msgContext.getProperty("MESSAGE_VO");

		try {
			// A missing leg means no security for this message, so the else branch disengages
			// rampart.
			if (currentLeg != null) {
				Security security = currentLeg.getSecurity();
				if (security != null && security.isEnableSecurity()) {
					// For receipts, encryption is switched off on the leg's own Security object.
					// If neither signing nor a username token remains enabled, the receipt
					// continues without rampart and with rampartPolicy left null.
					if (MessageVOUtil.isReceipt(messageVO) && PModeUtil.isEncryptEnabled(security)) {
						security.getX509().getEncrypt().setEnableEncrypt("false");
						if (!PModeUtil.isSignEnabled(security)
								&& !PModeUtil.isUserNametokenEnabled(security.getUsernameToken())) {
							return InvocationResponse.CONTINUE;
						}
					}

					// The module is engaged on the axis configuration obtained from the operation,
					// not only on this message.
					msgContext.getAxisOperation().getAxisConfiguration().engageModule("rampart");

					// Keystores are created first because their path is passed to
					// initSecurityParams.
					String keyStorePath = SecurityUtil.createKeystores(msgContext, messageVO, security);

					// SecurityConfig also receives whether the message is a fragment.
					SecurityConfig initiatorRampartCfg = new SecurityConfig(security,
							MessageVOUtil.isMessageFragment(messageVO));

					initiatorRampartCfg.initSecurityParams(keyStorePath);

					Policy policy = initiatorRampartCfg.getPolicy();

					// Each SecurityUtil call edits the same policy object in turn, and all of them
					// finish before the policy is stored as rampartPolicy.
					SecurityUtil.checkAndDisableSignReceiptBody(messageVO, policy, security);

					SecurityUtil.updateSignAndEncryptAlgorithmDetails(policy, security);

					SecurityUtil.updateSignAndEncryptElements(policy, security);

					SecurityUtil.updateSignAndEncryptAttachements(policy, security);

					SecurityUtil.updateTimeStamp(policy, security);

					msgContext.setProperty("rampartPolicy", policy);

					EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 1007, new String[] { messageVO.getMessageId() });

				}
			} else {
				AxisModule rampartModule = msgContext.getAxisOperation().getAxisConfiguration().getModule("rampart");

				// Because engagement is made on the shared axis configuration, it is removed here
				// when the message has no leg.
				msgContext.getAxisOperation().getAxisConfiguration().disengageModule(rampartModule);
			}
		} catch (EBMSException ex) {
			// Only EBMSException is caught; it is logged under general code 3043 and rethrown as
			// an AxisFault that keeps the cause.
			EBMSLogger.logError(EBMSLogger.FAC_GENERAL, 3043, ex.toString());

			throw new AxisFault(ex.getMessage(), ex);
		}

		return InvocationResponse.CONTINUE;
	}
}
