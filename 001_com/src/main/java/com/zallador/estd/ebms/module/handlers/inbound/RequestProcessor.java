/*
 * Resolves the PMode and leg that govern an inbound message and publishes them in the Axis2
 * message context as "PMODE" and "PMODE_LEG". Later handlers such as the message validator read
 * the leg from there. The handler first calls initializeRefToMessageVO on the VO, then gets the
 * PMode and its leg from the VO and validates the PMode configuration. Failures follow the same
 * split as the other inbound handlers: client-side errors are handled directly and the chain
 * aborted, while server-side errors become an AxisFault for the fault flow.
 */
package com.zallador.estd.ebms.module.handlers.inbound;

import com.zallador.estd.ebms.MSHImpl;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.handlers.AbstractHandler;

public class RequestProcessor extends AbstractHandler implements Handler {

	public InvocationResponse invoke(MessageContext inMessageContext) throws AxisFault {

		/* Bypass handling here */
		if (MessageContextUtil.skipAS4Handlers(inMessageContext))
			return InvocationResponse.CONTINUE;

		EBMSLogger.logInfo(EBMSLogger.FAC_INBOUND, 1000, MessageContextUtil.logPrefix(inMessageContext, getName()));

		MessageVO inMessageVO = (MessageVO) inMessageContext.getProperty("MESSAGE_VO");
		PMode pmode = null;

		try {
			inMessageVO.initializeRefToMessageVO();

			pmode = inMessageVO.getPMode();
			// Both properties are set before validation, so even when validatePMode throws, the
			// fault flow can still read PMODE and PMODE_LEG from this context.
			inMessageContext.setProperty("PMODE", pmode);

			Leg leg = inMessageVO.getLeg(pmode);
			inMessageContext.setProperty("PMODE_LEG", leg);

			// Validate the configuration parameters in the PMode referred in the inbound message
			PModeUtil.validatePMode(pmode);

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

			inMessageContext.setFailureReason(e);
			MessageContext.setCurrentMessageContext(inMessageContext);
			// The AxisFault wraps the original exception, so the fault flow keeps both its message
			// and its cause.
			throw new AxisFault(e.getMessage(), e);
		}
	}
}
