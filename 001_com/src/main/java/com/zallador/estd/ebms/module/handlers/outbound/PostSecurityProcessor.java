package com.zallador.estd.ebms.module.handlers.outbound;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.wm.app.tn.doc.BizDocEnvelope;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.handlers.AbstractHandler;

/**
 * This handler performs the following
 * 
 * Adds the secured SOAP envelope as a content part to the message biz doc when a security policy is set.
 * Updates the send status of the message.
 *
 */
public class PostSecurityProcessor extends AbstractHandler {

	/**
	 * Does nothing and continues when the AS4 module is not engaged on this context, or when it is
	 * engaged but AS4 handlers are to be skipped.
	 */
	public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
		// These following code lines should not be executed for skip handlers
	   if (msgContext.isEngaged("AS4Module") && MessageContextUtil.skipAS4Handlers(msgContext)){
	        return InvocationResponse.CONTINUE;
	   }
	   else if(!msgContext.isEngaged("AS4Module")){
            return InvocationResponse.CONTINUE;
       }
	    
		
		EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1000, MessageContextUtil.logPrefix(msgContext, getName()));
		
		// MESSAGE_VO must be set by this point, because the next line dereferences it
		// unconditionally.
		MessageVO messageVO = (MessageVO)msgContext.getProperty("MESSAGE_VO");
		
		BizDocEnvelope messageBizDoc = messageVO.getMessageBizDoc();
		
		// A failure to store the secured envelope is only logged, so the send status below is
		// still updated and the flow continues.
		try {
			if (msgContext.getProperty("rampartPolicy") != null) {
                /* MessageBizDoc content is updated here only when security is enabled,
                 * i.e. when a rampart policy is present on the message context.
                 */
				TNUtil.addContentPartToBizDoc(messageBizDoc.getInternalId(), msgContext.getEnvelope());
				EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND,1008,new String[]{messageBizDoc.getDocumentId()});
			}
		}
		catch(Exception e) {
			EBMSLogger.logError(EBMSLogger.FAC_GENERAL, 3002, new String[]{messageBizDoc.getDocumentId(), e.toString()});
		}
		
		// Runs whether or not a rampart policy was present and whether or not storing the content
		// succeeded.
		messageVO.updateSendStatus(messageBizDoc);

		return InvocationResponse.CONTINUE;
	}
}
