package com.zallador.estd.ebms.module.handlers.outbound;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MPCManager;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.tn.doc.BizDocEnvelope;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.handlers.AbstractHandler;

/**
 * Queues outbound messages that are to be pulled by the receiving party
 * and suspends further processing of the flow for them.
 */
public class PullHandler extends AbstractHandler implements Handler {

	/**
	 * Messages that PModeUtil.tobeQueued accepts are parked in their leg's MPC and the flow
	 * returns SUSPEND, so later handlers do not push them. All other messages continue unchanged.
	 */
	public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
		InvocationResponse retVal = InvocationResponse.CONTINUE;

		// These following code lines should not be executed for skip handlers
		if(MessageContextUtil.skipAS4Handlers(msgContext)){
		    return retVal;
		}
				
		MessageVO messageVO = (MessageVO)msgContext.getProperty("MESSAGE_VO");
		PMode pmode = (PMode)msgContext.getProperty("PMODE");

		if(PModeUtil.tobeQueued(messageVO, pmode)) {				
				Leg currentLeg = (Leg)msgContext.getProperty("PMODE_LEG");
				BizDocEnvelope messageBizDoc = messageVO.getMessageBizDoc();
				putMessageInMPC(currentLeg, messageBizDoc, messageVO.getMessageId());				
				messageVO.updateSendStatus(messageBizDoc);
				// SUSPEND is returned even if putMessageInMPC stored nothing, because it has no
				// way to report that.
				retVal = InvocationResponse.SUSPEND;
		}

		return retVal;
	}

	/**
	 * If the current leg is going to be requested by the 
	 * receiving party, then the Message is stored in the 
	 * MPC of that leg.
	 */
	private void putMessageInMPC(Leg currentLeg, BizDocEnvelope messageBizDoc, String messageID) {
		// With no current leg or no biz doc, nothing is stored and nothing is logged.
		if (currentLeg != null && messageBizDoc != null) {
			String mpc = PModeUtil.getMPC(currentLeg);
	        // Only the biz doc internal ID goes into the MPC, not the message itself.
	        MPCManager.getInstance().storeInMPC(mpc, messageBizDoc.getInternalId());
	        EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 1003, new String[]{messageID,mpc});
		}
	}	
}
