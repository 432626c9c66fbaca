/*
 * Binds a Two-Way/Sync exchange: an outgoing user request is sent out-in and waits for the
 * synchronous response, and a signal message is sent out-only. The overridden getter logs without
 * dereferencing operationQName, because other messages leave it null.
 */
package com.zallador.estd.ebms.client;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.Leg;

import javax.xml.namespace.QName;

import org.apache.axis2.client.ServiceClient;

public class TwoWaySync extends MEPBinding{

	TwoWaySync(Leg leg,MessageVO messageVO,ServiceClient sc){
		super(leg,messageVO);
		
		// in any other case operationQName stays null and waitForReply stays false
		if(MessageVOUtil.isUserMessage(messageVO) && messageVO.isRequestOutFlow()){
			waitForReply = true;
			operationQName = ServiceClient.ANON_OUT_IN_OP;
		}else if(MessageVOUtil.isSignalMessage(messageVO)){
			waitForReply = false;
			operationQName =ServiceClient.ANON_OUT_ONLY_OP;
		}
	}
	@Override
	public QName getOperationQName(){
		EBMSLogger.logDebug("operationQName: "+(operationQName != null ? operationQName.getLocalPart() : null));
		return operationQName;
	}
}
