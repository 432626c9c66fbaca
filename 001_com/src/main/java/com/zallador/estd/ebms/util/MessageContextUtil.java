/*
 * Static helpers around an Axis2 MessageContext. One binds an inbound context that lacks an
 * operation context to the service's "receive" operation. Another builds or reuses the outbound
 * response context and gives it a new SOAP envelope of the requested version. Others build a log
 * prefix, report the SOAP version, add a payload as a MIME attachment and test the skip-handlers
 * flag. Both context-setting methods make their result the thread's current message context.
 */
package com.zallador.estd.ebms.util;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.message.payload.PayloadDataSource;
import com.zallador.estd.ebms.vo.messaging.PartInfo;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.namespace.QName;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.OperationContext;
import org.apache.axis2.context.ServiceContext;
import org.apache.axis2.context.ServiceGroupContext;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.util.MessageContextBuilder;
import org.apache.axis2.wsdl.WSDLConstants;

public class MessageContextUtil {

	/**
	 * Does work only when no operation context is set. It then needs an AxisService on the context
	 * that defines an operation named "receive".
	 */
	public static void updateMessageContext(MessageContext msgContext) throws AxisFault {

		OperationContext operationContext = msgContext.getOperationContext();
		if (operationContext == null) {

			AxisService service = msgContext.getAxisService();

			AxisOperation axisOperation = service.getOperation(new QName(
					"receive"));

			msgContext.setAxisOperation(axisOperation);
			// If Axis2 finds an existing operation context for this message, registering joins the
			// message to it, and the message takes that context's service and service group
			// contexts.
			operationContext = axisOperation
					.findForExistingOperationContext(msgContext);

			/*
			 * so this message is a sub message use that to set the correct
			 * operation context first decide the operation
			 */

			ServiceContext serviceContext = null;
			if (operationContext != null) {
				axisOperation.registerMessageContext(msgContext,
						operationContext);
				serviceContext = (ServiceContext) operationContext.getParent();
				ServiceGroupContext serviceGroupContext = (ServiceGroupContext) serviceContext
						.getParent();
				msgContext.setServiceContext(serviceContext);
				msgContext.setServiceGroupContext(serviceGroupContext);
				msgContext.setServiceGroupContextId(serviceGroupContext.getId());
			} else {

				// With no existing context, the configuration context fills in the service and
				// group contexts, and a new operation context is created under that service
				// context.
				if (serviceContext == null) {
					msgContext.getConfigurationContext()
							.fillServiceContextAndServiceGroupContext(msgContext);
					serviceContext = msgContext.getServiceContext();
				}
				operationContext = serviceContext
						.createOperationContext(axisOperation);
				axisOperation.registerMessageContext(msgContext,
						operationContext);
			}

			serviceContext.setMyEPR(msgContext.getTo());
		}
		// Runs on every call, including when the operation context was already present.
		MessageContext.setCurrentMessageContext(msgContext);
	}

	/**
	 * Reuses any context already registered under the OUT label. In both cases its envelope is
	 * replaced by a new one built for the given version.
	 */
	public static MessageContext createResponseMessageContext(double version,
			MessageContext inMsgContext) throws AxisFault {

		MessageContext outMsgCtx = null;
		OperationContext operationContext = inMsgContext.getOperationContext();
		if (operationContext != null) {
			outMsgCtx = operationContext.getMessageContext(WSDLConstants.MESSAGE_LABEL_OUT_VALUE);
		}
		if (outMsgCtx == null) {
			outMsgCtx = MessageContextBuilder
					.createOutMessageContext(inMsgContext);
			if (operationContext != null) {
				operationContext.addMessageContext(outMsgCtx);
			}
			// The current message context is switched only when a new out context is built.
			MessageContext.setCurrentMessageContext(outMsgCtx);
		}

		SOAPEnvelope envelope = MessageUtil.createEnvelope(version);
		outMsgCtx.setEnvelope(envelope);
		return outMsgCtx;
	}

	public static String logPrefix(MessageContext msgCtx, String preFix) {
		if (msgCtx == null)
			return "";

		// With preFix "AS4", a server-side context in the out flow yields
		// "AS4:ServerSide,OutFlow".
		StringBuffer sb = new StringBuffer(preFix);
		sb.append(':')
				.append(msgCtx.isServerSide() ? "ServerSide" : "ClientSide")
				.append(',')
				.append(msgCtx.getFLOW() == MessageContext.OUT_FLOW ? "OutFlow"
						: "InFlow");
		return sb.toString();
	}

	public static double getSOAPVersion(MessageContext messageContext) {
		// Any context that is not SOAP 1.1 is reported as 1.2.
		return messageContext.isSOAP11() ? 1.1 : 1.2;
	}

	public static void addAsMIMEAttachment(MessageContext outMsgContext,
			Object partContent, PartInfo partInfo, String partId)
			throws EBMSException {
		// partId is both the attachment key and an argument to the data source. The part's
		// compression flag decides how the content is wrapped.
		DataSource dataSource = PayloadDataSource.createPayloadDataSource(
				partContent, partInfo.isCompressionEnabled(), partId);
		outMsgContext.addAttachment(partId, new DataHandler(dataSource));
	}

	public static boolean skipAS4Handlers(MessageContext messageContext) {
		Object skipAS4Handlers = messageContext
				.getProperty(MessageContextConstants.PROPERTY_KEY_SKIP_AS4_HANDLERS);
		// Returns true for any stored value, even Boolean.FALSE.
		if (skipAS4Handlers != null)
			return true;
		return false;
	}
}
