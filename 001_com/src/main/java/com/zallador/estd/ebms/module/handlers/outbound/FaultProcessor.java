package com.zallador.estd.ebms.module.handlers.outbound;

import com.zallador.estd.ebms.client.Client;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.messaging.SignalMessageVO;
import com.zallador.estd.ebms.vo.pmode.Leg;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.handlers.AbstractHandler;

/**
 * Fault-flow handler that turns a recorded failure into an ebMS error signal. The signal is
 * returned on the back channel or sent on a new connection. When there is no message VO, the fault
 * envelope is only saved.
 */
public class FaultProcessor extends AbstractHandler {

	public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
		EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 1000, MessageContextUtil.logPrefix(msgContext, getName()));

		// Acquire the message context of the previous handler for retrieving the message.
		MessageContext faultContext = MessageContext.getCurrentMessageContext();
		// Update the envelope of the current message context
		updateFaultEnvelope(msgContext);

		// Logged and passed to generateErrorMessage below without a null check.
		Exception failureReason = msgContext.getFailureReason();

		// Retrieve Message VO from the context, undefined if called from the bc fault flow
		MessageVO messageVO = null;
		Leg leg = null;
		SignalMessageVO errorMessageVO = null;

		// The inbound handlers put MESSAGE_VO on the previous context on the server side. When it
		// is absent, there is no message to attach an error signal to.
		Object messageVOObj = faultContext.getProperty("MESSAGE_VO");
		if (messageVOObj != null) {
			messageVO = (MessageVO) messageVOObj;
			// The message in error is persisted first, so it is recorded even when no signal is
			// generated or reporting is unsupported.
			messageVO.persistOrUpdateMessageInError(faultContext);

			EBMSLogger.logError(EBMSLogger.FAC_INBOUND, 3001, new String[] { messageVO.getMessageType(), messageVO.getMessageId(),
					failureReason.getLocalizedMessage() }, failureReason);

			// generate an error message associated with the failure reason
			errorMessageVO = MessageVOUtil.generateErrorMessage(failureReason, messageVO);

			// A null signal means this failure produces no error message, so nothing is replied.
			if (errorMessageVO == null) {
				EBMSLogger.logWarning(EBMSLogger.FAC_INBOUND, 3037, new String[]{messageVO.getMessageId()});
				EBMSLogger.logDebug(" Aborting the fault flow.");
				
				return InvocationResponse.ABORT;
			}
			
			Object legObj = faultContext.getProperty("PMODE_LEG");
			// The leg may be absent if the failure happened before RequestProcessor stored it;
			// handleErrorReporting then falls back to the back channel.
			if (legObj != null)
				leg = (Leg) legObj;
			
			// if error reporting is not supported the flow is aborted.
			if (messageVO.supportsErrorReporting())
				return handleErrorReporting(msgContext, faultContext, messageVO, leg, errorMessageVO);
			
			// Error reporting is not supported for this message, so the flow stops without sending
			// anything.
			return InvocationResponse.ABORT;
		} else {
			EBMSLogger.logDebug("Failed to retrieve the message in error from the message context");
			EBMSLogger.logDebug(" Persisting the fault envelope and aborting the fault flow.");
			
			EBMSLogger.logError(failureReason);
			// Without a message VO the fault envelope is still stored, so the failure is kept.
			TNUtil.save(msgContext.getEnvelope(), "NEW");
			return InvocationResponse.ABORT;
		}
	}

	/**
	 * Initiate error reporting, based on the settings in the PMode a decided to report the error on the back channel
	 * or to initiate a new back-end-channel 
	 * 
	 * @param msgContext
	 *            axis2 message context of the current fault flow
	 * @param faultContext
	 *            axis2 message context of the previous flow
	 * @param messageVO
	 *            message in error
	 * @param leg
	 *            Leg in the PMode          
	 * @param errorMessageVO
	 *            created error message        
	 * @return
	 *            InvocationResponse ABORT if the error message was handled through the back-end-channel
	 *            InvocationResponse CONTINUE if the error message is to be reported on the back-channel 
	 */
	private InvocationResponse handleErrorReporting(MessageContext msgContext, MessageContext faultContext,
			MessageVO messageVO, Leg leg, SignalMessageVO errorMessageVO) {
		// Defaults to true, so with no leg the error goes out on the back channel.
		boolean reportAsResponse = true;

		// error reporting is enabled by default
		if (leg != null)
			reportAsResponse = PModeUtil.errorAsResponse(leg);
		else
			EBMSLogger.logWarning(EBMSLogger.FAC_INBOUND, 3038, new String[]{messageVO.getMessageId()});
		
		// update the error message vo in the message context
		if (reportAsResponse) {
			EBMSLogger.logDebug("Reporting Error Signal, related to message in error " + errorMessageVO.getRefToMessageId()
					+ " on the back-channel");

			// Marks the signal as a reply so MessageSender performs late binding on it.
			errorMessageVO.setReplyOutFlow(true);
			msgContext.setProperty("MESSAGE_VO", errorMessageVO);
			// The PMode and leg are copied so the outbound handlers package and secure the signal
			// with the same configuration as the message in error.
			msgContext.setProperty("PMODE", faultContext.getProperty("PMODE"));
			msgContext.setProperty("PMODE_LEG", faultContext.getProperty("PMODE_LEG"));
			return InvocationResponse.CONTINUE;
		} else {
			try {
				// If sending on a new connection fails, the signal is persisted instead of being
				// dropped.
				Client client = Client.createReplyClient(errorMessageVO, faultContext);
				client.setReceiverError(true);
				client.send();
			} catch (EBMSException e) {
				EBMSLogger.logError(e);

				// persist the error message
				EBMSLogger.logDebug("Persisting Error Signal, related to message in error " + errorMessageVO.getRefToMessageId());
				MessageVOUtil.persistAndUpdateError(messageVO, errorMessageVO);
			}
		}

		// we are done, the fault flow is aborted here
		return InvocationResponse.ABORT;
	}

	/**
	 * This method handles the fault envelope
	 * 
	 * @param msgContext
	 *            axis2 message context
	 * @throws AxisFault
	 */
	private void updateFaultEnvelope(MessageContext msgContext) throws AxisFault {
		// Remove the soapenv:Detail tag from the fault envelope
		SOAPEnvelope faultEnvelope = msgContext.getEnvelope();

		// The first Detail element found is removed, so the returned fault carries no SOAP detail.
		OMElement soapenvDetail = MessageUtil.getFirstGrandChildWithName(faultEnvelope, "Detail");

		if (soapenvDetail != null)
			soapenvDetail.detach();

		// Set back after the in-place edit.
		msgContext.setEnvelope(faultEnvelope);
	}

}
