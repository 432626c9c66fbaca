/*
 * Validates an inbound ebMS message inside an Axis2 handler chain. It works on the message VO and
 * PMode leg that an earlier handler stored under "MESSAGE_VO" and "PMODE_LEG" in the message
 * context. When configured, it checks the ebMS Messaging header, then runs late binding and
 * pre-processing on the VO. A failure flagged on the VO is rethrown so that every error goes
 * through one catch block: on the client side the error is handled directly and the chain aborted,
 * and on the server side the failure is raised as an AxisFault for the fault flow.
 */
package com.zallador.estd.ebms.module.handlers.inbound;

import com.zallador.estd.ebms.MSHImpl;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.EBMSConfig;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.pmode.Leg;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.handlers.AbstractHandler;

public class MessageValidator extends AbstractHandler implements Handler {

	public InvocationResponse invoke(MessageContext inMessageContext) throws AxisFault {
		// Messages marked to bypass AS4 handling pass through untouched.
		if (MessageContextUtil.skipAS4Handlers(inMessageContext))
			return InvocationResponse.CONTINUE;

		EBMSLogger.logDebug(EBMSLogger.FAC_INBOUND, 1000, MessageContextUtil.logPrefix(inMessageContext, getName()));

		// If no VO is present, the first call on it in the try block throws, and the catch block
		// raises an AxisFault without the client-side or VO-restoring steps.
		MessageVO inMessageVO = (MessageVO) inMessageContext.getProperty("MESSAGE_VO");
		Leg leg = (Leg) inMessageContext.getProperty("PMODE_LEG");
		SOAPEnvelope messageEnvelope = inMessageContext.getEnvelope();

		try {
			// The error flag is cleared first so that only state set during this pass by
			// lateBinding can trigger the rethrow below.
			inMessageVO.setMessageInError(false);

			// Header validation is optional and controlled by the as4.message.validateEBMSHeader
			// setting; the Messaging element is found under the SOAP header by the ebMS 3.0 core
			// namespace.
			if (EBMSConfig.getBooleanValue("as4.message.validateEBMSHeader")) {
				OMElement ebMessaging = MessageUtil.getGrandChildNameNS(messageEnvelope.getHeader(),
						"Messaging", "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
				MessageUtil.validateEBMSHeader(ebMessaging);
			}

			// The error check that follows reads state that lateBinding may set, so late binding
			// has to run first.
			inMessageVO.lateBinding(inMessageContext);

			// propagate the error/exception out to the fault flow
			if (inMessageVO.messageInError())
				throw inMessageVO.getProcessingFailureReason();
			
			// Pre-processing against the leg is reached only when late binding left the message
			// without an error.
			inMessageVO.preProcess(leg);
			EBMSLogger.logInfo(EBMSLogger.FAC_INBOUND, 1006, new String[] { inMessageVO.getMessageId() });

			return InvocationResponse.CONTINUE;
		} catch (Exception e) {

			if (inMessageVO != null) {
				if (!inMessageContext.isServerSide()) {
					// handle errors without using the fault flow
					MSHImpl.handleClientInflowError(inMessageContext, inMessageVO, e);
					return InvocationResponse.ABORT;
				} else {
					// set the message VO in the context for use by the fault flow processor
					inMessageContext.setProperty("MESSAGE_VO", inMessageVO);
				}

			}

			// Recording the failure and making this the current context lets the fault flow
			// handler read this context, and its MESSAGE_VO, through
			// MessageContext.getCurrentMessageContext().
			inMessageContext.setFailureReason(e);
			MessageContext.setCurrentMessageContext(inMessageContext);
			throw new AxisFault(e.getMessage(), e);
		}
	}
}
