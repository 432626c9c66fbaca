/*
 * For a one-way push user message whose leg does not ask for a receipt, sets the HTTP response
 * status from configuration and marks the response as written. Every other message gets no
 * response handling here.
 */
package com.zallador.estd.ebms.module.handlers.inbound;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.EBMSConfig;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.b2b.server.wss.AxisHttpResponseAdapter;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.receivers.AbstractMessageReceiver;
import org.apache.axis2.transport.RequestResponseTransport;

public class MessageReceiver extends AbstractMessageReceiver {

  @Override
  protected void invokeBusinessLogic(MessageContext msgContext) throws AxisFault {
    EBMSLogger.logInfo(EBMSLogger.FAC_INBOUND, 1000, MessageContextUtil.logPrefix(msgContext, getClass().getSimpleName()));
    MessageVO inMessageVO = (MessageVO)msgContext.getProperty("MESSAGE_VO");
    
    PMode pmode = (PMode)msgContext.getProperty("PMODE");
    Leg leg = (Leg)msgContext.getProperty("PMODE_LEG");
    // One-way push user messages without receipt get the configured HTTP status as response
    if( MessageVOUtil.isUserMessage(inMessageVO) && pmode!= null && "One-Way/Push".equals(pmode.getMepBinding()) && !PModeUtil.isSendReceiptEnabled(leg)){
        // Retrieve the HTTP response adapter
        AxisHttpResponseAdapter respAdapt = (AxisHttpResponseAdapter) msgContext.getProperty("OutTransportInfo");
        if(respAdapt != null){
          // The setting must be an integer string: for example "200" gives code 200 with the
          // reason text looked up for it, while a non-numeric value makes parseInt throw out of
          // this method.
          String responsecode = EBMSConfig.getValue("as4.http.responsecode");
          int responseCode = Integer.parseInt(responsecode);
          String reponseMessage = EBMSConfig.getStatusCode(responseCode);
          respAdapt.setStatus(responseCode, reponseMessage);
          RequestResponseTransport transportControl = (RequestResponseTransport) msgContext.getProperty("RequestResponseTransportControl");
          // Without a transport control object on the context, only the status is set.
          if ( transportControl != null){
            transportControl.setResponseWritten(true);
          }
        }
    }
  }
}
