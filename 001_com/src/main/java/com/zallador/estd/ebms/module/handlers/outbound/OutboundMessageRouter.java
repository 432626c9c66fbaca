/*
 * Adds routing parameters to an outbound SOAP envelope when the message VO reports routing as
 * enabled for the current PMode leg. The VO and the leg are both read from the message context,
 * and the VO edits the context's envelope object directly. Every path that returns gives CONTINUE,
 * so this handler never stops the chain by its return value.
 */
package com.zallador.estd.ebms.module.handlers.outbound;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.pmode.Leg;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.handlers.AbstractHandler;

public class OutboundMessageRouter extends AbstractHandler implements Handler {

	public InvocationResponse invoke(MessageContext outMessageContext) throws AxisFault {

		/* Bypass handling here */
		if (MessageContextUtil.skipAS4Handlers(outMessageContext))
			return InvocationResponse.CONTINUE;

		EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 1000, MessageContextUtil.logPrefix(outMessageContext, getName()));

		MessageVO messageVO = (MessageVO) outMessageContext.getProperty("MESSAGE_VO");
		Leg currentLeg = (Leg) outMessageContext.getProperty("PMODE_LEG");

		// The VO decides from the current leg; when routing is off, the envelope is left
		// unchanged.
		if (!messageVO.isRoutingEnabled(currentLeg))
			return InvocationResponse.CONTINUE;

		// The envelope object from the context is edited directly, so no setEnvelope call follows.
		SOAPEnvelope messageEnvelope = outMessageContext.getEnvelope();

		/* Add the routing parameters to the SOAP envelope */
		messageVO.addRoutingParameters(messageEnvelope);

		return InvocationResponse.CONTINUE;
	}
}
