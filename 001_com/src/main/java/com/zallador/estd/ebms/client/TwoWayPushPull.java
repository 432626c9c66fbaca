/*
 * Chooses the Axis2 anonymous operation for a Two-Way/PushPull exchange, setting operationQName
 * and waitForReply in the constructor. A user message waits for a reply only when the leg has a
 * synchronous receipt (enabled and returned as the response) or a synchronous error configured. A
 * pull signal always waits for the pulled message, and any other message is sent out-only.
 */
package com.zallador.estd.ebms.client;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.Leg;

import org.apache.axis2.client.ServiceClient;

public class TwoWayPushPull extends MEPBinding{
	
	TwoWayPushPull(Leg leg,MessageVO messageVO,ServiceClient sc){
		super(leg,messageVO);
		boolean syncReceiptOn;
		boolean syncErrorOn;
		
		if(MessageVOUtil.isUserMessage(messageVO)){
			
			syncReceiptOn = PModeUtil.isSendReceiptEnabled(leg) && PModeUtil.receiptAsResponse(leg);
			syncErrorOn = PModeUtil.errorAsResponse(leg);
			//if errors are not reported synchronously and receipts are not reported synchronously 
			//or no receipts have enabled then don't wait for reply or response IN
			EBMSLogger.logDebug("synchronous receipt enabled:\t"+syncReceiptOn);
			EBMSLogger.logDebug("synchronous error enabled:\t"+syncErrorOn);
				
			if((!syncReceiptOn && !syncErrorOn)){
				operationQName =ServiceClient.ANON_OUT_ONLY_OP;
				waitForReply = false;					
			}else{
				operationQName =ServiceClient.ANON_OUT_IN_OP;
				waitForReply = true;
			}
		}else if(MessageVOUtil.isPullSignal(messageVO)){
			waitForReply = true;
			operationQName =ServiceClient.ANON_OUT_IN_OP;
		}else{
			operationQName =ServiceClient.ANON_OUT_ONLY_OP;
			waitForReply = false;
		}
	}
}
