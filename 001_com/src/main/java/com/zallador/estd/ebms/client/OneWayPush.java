/*
 * Chooses the Axis2 anonymous operation for a One-Way/Push send from the leg's P-Mode settings.
 * Only a user message can wait for a response: it does so when receipts are both enabled and
 * returned as the response, or when errors are returned as the response.
 */
package com.zallador.estd.ebms.client;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.Leg;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.ServiceClient;

public class OneWayPush extends MEPBinding{
	
	OneWayPush(Leg leg,MessageVO messageVO,ServiceClient sc)throws AxisFault{
		
		super(leg,messageVO);
		boolean enableSyncReceipt;
		boolean enableSyncError;
		
		if(MessageVOUtil.isUserMessage(messageVO)){
			
			// Both parts are required, so a leg that sends receipts but not as the response gives
			// false here.
			enableSyncReceipt = PModeUtil.isSendReceiptEnabled(leg) && PModeUtil.receiptAsResponse(leg);
			enableSyncError = PModeUtil.errorAsResponse(leg);
			//if errors are not reported synchronously and receipts are not reported synchronously 
			//or receipts are not enabled then don't wait for reply or response IN
			EBMSLogger.logDebug("synchronous receipt enabled:\t"+enableSyncReceipt);
			EBMSLogger.logDebug("synchronous error enabled:\t"+enableSyncError);
			
			if((!enableSyncReceipt && !enableSyncError)){
				operationQName =ServiceClient.ANON_OUT_ONLY_OP;
				waitForReply = false;					
			}else{
				operationQName =ServiceClient.ANON_OUT_IN_OP;
				waitForReply = true;
			}
		}else{
			// Signal messages never expect a synchronous reply on this MEP.
			operationQName =ServiceClient.ANON_OUT_ONLY_OP;
			waitForReply = false;
		}
	}

}
