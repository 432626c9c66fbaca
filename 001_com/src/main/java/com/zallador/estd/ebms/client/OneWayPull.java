/*
 * Picks the Axis2 anonymous operation for a One-Way/Pull leg: a pull signal is sent out-in and
 * waits for the pulled reply, while every other message is sent out-only without waiting.
 */
package com.zallador.estd.ebms.client;

import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.Leg;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.ServiceClient;

public class OneWayPull extends MEPBinding{
	
	public OneWayPull(Leg leg,MessageVO messageVO,ServiceClient sc)throws AxisFault{
		super(leg,messageVO);
		if(MessageVOUtil.isPullSignal(messageVO)){
			waitForReply = true;
			operationQName =ServiceClient.ANON_OUT_IN_OP;
		}else{
			waitForReply = false;
			operationQName =ServiceClient.ANON_OUT_ONLY_OP;
		}
	}

}
