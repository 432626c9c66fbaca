/*
 * Maps an MEP name to the matching MEPBinding subclass, passing the leg, message and service
 * client through. Names are matched exactly and case-sensitively; any other name, a null name, or
 * an AxisFault thrown by a constructor (which is logged) yields null.
 */
package com.zallador.estd.ebms.client;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.pmode.Leg;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.ServiceClient;

public class MEPBindingFactory{
	
	public static MEPBinding getMEPBinding(String mep,Leg leg,MessageVO messageVO, ServiceClient sc){
		
		try{
			
			if("One-Way/Push".equals(mep))
				return new OneWayPush(leg,messageVO,sc);
			else if("One-Way/Pull".equals(mep))
				return new OneWayPull(leg,messageVO,sc);
			else if("Two-Way/Sync".equals(mep))
				return new TwoWaySync(leg,messageVO,sc);
			else if("Two-Way/PushPull".equals(mep))
				return new TwoWayPushPull(leg,messageVO,sc);
		}catch(AxisFault af){
			EBMSLogger.logError(af);
		}
		return null;
		
	}

}
