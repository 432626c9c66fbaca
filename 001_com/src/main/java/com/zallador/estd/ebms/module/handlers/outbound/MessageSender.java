/*
 * Adds the ebMS Messaging header to an outbound SOAP envelope, built by PackagingFactory from the
 * message VO, PMode and leg stored in the message context. When the message supports authorization
 * and the leg's security sets PmodeAuthorize to true, a WS-Security username token is added as
 * well. Envelopes that already carry an ebMS header, and message fragments, are left unchanged.
 * Messages on the reply flow then get late binding against this context.
 */
package com.zallador.estd.ebms.module.handlers.outbound;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.message.packaging.PackagingFactory;
import com.zallador.estd.ebms.message.packaging.core.Messaging;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.Authorization;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.handlers.AbstractHandler;

public class MessageSender extends AbstractHandler implements Handler {

	public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
		/* Bypass handling here */
		if (MessageContextUtil.skipAS4Handlers(msgContext))
			return InvocationResponse.CONTINUE;

		EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 1000, MessageContextUtil.logPrefix(msgContext, this.getClass().getSimpleName()));

		SOAPEnvelope envelope = msgContext.getEnvelope();

		MessageVO messageVO = (MessageVO) msgContext.getProperty("MESSAGE_VO");
		// Faults that carry no message VO pass through with no header added.
		if (messageVO == null && msgContext.isFault())
			return InvocationResponse.CONTINUE;

		// skip for child messages generated from large message transmission
		if (MessageUtil.getEBMSHeader(envelope) == null && !MessageVOUtil.isMessageFragment(messageVO)) {

			// Reached only when the envelope has no ebMS header yet and the message is not a
			// fragment, which keeps this handler from adding a header to split fragments.
			PMode pmode = (PMode) msgContext.getProperty("PMODE");

			Leg leg = (Leg) msgContext.getProperty("PMODE_LEG");

			Messaging header = PackagingFactory.createMessagingElement(messageVO, pmode, leg);

			header.addToHeader(envelope);

			if ((messageVO).supportsAuthorization()) {
				// The comparison ignores case, so "TRUE" or "True" also enable the username token;
				// any other value, or a leg with no security block, skips it.
				if (leg.getSecurity() != null
						&& "true".equalsIgnoreCase(leg.getSecurity().getPmodeAuthorize())) {
					try {
						Authorization authorization = messageVO.getAuthorization(pmode, leg);

						// createWSUsernameToken returns an envelope that replaces the local
						// reference, and that reference is what is set on the context below.
						envelope = PackagingFactory.createWSUsernameToken(leg, authorization, envelope);
					} catch (EBMSException e) {
						EBMSLogger.logError(e);

						// A failure to build the token stops the chain with no fault raised; the
						// error is only logged.
						return InvocationResponse.ABORT;
					}
				}
			}

			EBMSLogger.logDebug(EBMSLogger.FAC_OUTBOUND, 1001, new String[] { getName(), envelope.toString() });
			// The envelope is set back because the username token step may have replaced it.
			msgContext.setEnvelope(envelope);

			if (messageVO.isReplyOutFlow()) {
				// initiate the late binding for messages sent on the reply flow
				messageVO.lateBinding(msgContext);
			}
		}

		return InvocationResponse.CONTINUE;
	}
}
