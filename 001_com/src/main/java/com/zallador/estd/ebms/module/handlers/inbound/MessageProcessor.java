/*
 * Runs the processing of an inbound message object and sends any reply it produces. It takes
 * "MESSAGE_VO" from the context, has it process itself, marks the envelope processed, then updates
 * the receive status of its stored document and the two-way cache. A returned message becomes a
 * reply out flow linked back to the inbound one and is sent through a reply client. For a pull
 * request answered with a message fragment, the client reuses the inbound SOAP action and the
 * signal's own envelope. Failures follow the same client-abort or server-fault handling as the
 * gateway and security handlers.
 */
package com.zallador.estd.ebms.module.handlers.inbound;

import com.zallador.estd.ebms.MSHImpl;
import com.zallador.estd.ebms.client.Client;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.messaging.SignalMessageVO;
import com.wm.app.tn.doc.BizDocEnvelope;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.handlers.AbstractHandler;

public class MessageProcessor extends AbstractHandler {
  @Override
  public InvocationResponse invoke(MessageContext inMessageContext) throws AxisFault {
    if (MessageContextUtil.skipAS4Handlers(inMessageContext))
      return InvocationResponse.CONTINUE;

    EBMSLogger.logInfo(EBMSLogger.FAC_INBOUND, 1000, MessageContextUtil.logPrefix(inMessageContext, getName()));
    // If this is null, the call to process fails, and since there is no object to report, the
    // failure becomes a fault.
    MessageVO inMessageVO = (MessageVO)inMessageContext.getProperty("MESSAGE_VO");

    try {
      MessageVO outMessageVO = inMessageVO.process(inMessageContext);

      MessageUtil.setProcessed(inMessageContext.getEnvelope());

      BizDocEnvelope inMessageBizDoc = inMessageVO.getMessageBizDoc();
      inMessageVO.updateReceiveStatus(inMessageBizDoc);

      inMessageVO.updateCacheForTwoWay();

      // A null result means no reply is sent from this handler.
      if (outMessageVO != null ){
        outMessageVO.setReplyOutFlow(true);
        //need reference to Incoming Message
        outMessageVO.setRefToMessageVO(inMessageVO);
        Client client = Client.createReplyClient(outMessageVO, inMessageContext);
        
        // The SOAP action is copied even when the client has no out context; the envelope is
        // replaced only when one exists.
        if(isPullSignalForFragment(inMessageVO, outMessageVO)){
          client.setSoapAction(inMessageContext.getSoapAction());
          MessageContext outMessageContext = client.getOutMsgCtx();
          if(outMessageContext!=null){
            outMessageContext.setEnvelope(((SignalMessageVO)inMessageVO).getSoapEnvelope());
          }
        }
        client.send();
      }
    } catch(Exception e) {
      if(inMessageVO != null) {
        if(!inMessageContext.isServerSide())
        {
          MSHImpl.handleClientInflowError(inMessageContext, inMessageVO, e);
          return InvocationResponse.ABORT;
        }
        else
        {
          inMessageContext.setProperty("MESSAGE_VO", inMessageVO);
        }
      }
      inMessageContext.setFailureReason(e);
      MessageContext.setCurrentMessageContext(inMessageContext);
      throw new AxisFault(e.getMessage(), e);
    }
    return InvocationResponse.CONTINUE;
  }
  
  /**
   * True only when the inbound message is a signal named "PullRequest", with case ignored, and the
   * outgoing one is a fragment; any non-signal gives false.
   */
  private boolean isPullSignalForFragment(MessageVO inMessageVO, MessageVO outMessageVO){
    boolean pullSignalForFragment = false;
    if(inMessageVO instanceof SignalMessageVO){
      SignalMessageVO signalMessageVO = (SignalMessageVO)inMessageVO;
      pullSignalForFragment = 
          signalMessageVO.getSignalName().equalsIgnoreCase("PullRequest")
          && MessageVOUtil.isMessageFragment(outMessageVO);
    }
    return pullSignalForFragment;
  }
}
