/*
 * Decides whether the target service engages the AS4 module, builds the ebMS message object from
 * the SOAP envelope and shares it with later handlers through the context. When "AS4Module" is not
 * engaged, it sets "SKIP_AS4_HANDLERS", which the security handler reads directly and other
 * handlers test through MessageContextUtil. Otherwise it updates the context, parses the envelope,
 * stores the result as "MESSAGE_VO" and marks it as a request or reply in flow. An envelope that
 * yields no message object is saved with status "RECEIVED" and the chain is aborted; parse and
 * processing errors go to the client error path or become a fault.
 */
package com.zallador.estd.ebms.module.handlers.inbound;

import com.zallador.estd.ebms.MSHImpl;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOFactory;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;

import java.util.Collection;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.handlers.AbstractHandler;

public class MessageGateway extends AbstractHandler implements Handler {
  @Override
  public InvocationResponse invoke(MessageContext inMessageContext) throws AxisFault {
    boolean isAS4ModuleEngaged = isAS4ModuleEngaged(inMessageContext);
    if(!isAS4ModuleEngaged) {
      // With the flag set, the AS4 handlers that test it let the message through unchanged.
      inMessageContext.setProperty("SKIP_AS4_HANDLERS", true);
      return InvocationResponse.CONTINUE;
    }
    EBMSLogger.logInfo(EBMSLogger.FAC_INBOUND, 1000, MessageContextUtil.logPrefix(inMessageContext, getName()));

    MessageContextUtil.updateMessageContext(inMessageContext);

    SOAPEnvelope inMessageEnvelope = inMessageContext.getEnvelope();
    EBMSLogger.logDebug(EBMSLogger.FAC_INBOUND, 1001, new String[] {getName(), inMessageEnvelope.toString()});

    MessageVO inMessageVO = null;
    try {
      inMessageVO = MessageVOFactory.createMessageVO(inMessageEnvelope);
      // A null result is stored as a raw envelope and ends the chain with ABORT, so later handlers
      // do not see a missing "MESSAGE_VO" from this path.
      if(inMessageVO==null) {
        // Save message envelope
        TNUtil.save(inMessageEnvelope, "RECEIVED");
        return InvocationResponse.ABORT;
      }
      
      // This must be set before setInFlowParameters, which reads the message object back from the
      // context.
      inMessageContext.setProperty("MESSAGE_VO", inMessageVO);      

      setInFlowParameters(inMessageContext);
      
      EBMSLogger.logInfo(EBMSLogger.FAC_INBOUND, 1002,
          new String[] {getName(), inMessageVO.getMessageType(), inMessageVO.getMessageId()});

      // A message object that was built but recorded a processing failure is rethrown, so it gets
      // the same handling as a parse failure.
      if(inMessageVO.messageInError())
        throw inMessageVO.getProcessingFailureReason();

      return InvocationResponse.CONTINUE;
    } catch(Exception e) {
      // A client-side error goes to handleClientInflowError and stops the chain; on the server the
      // message object stays on the context beside the failure reason before the fault is thrown.
      if (inMessageVO != null) {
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
  }
  
  @SuppressWarnings("unchecked")
  private boolean isAS4ModuleEngaged(MessageContext inMessageContext){
	    AxisService axisService = inMessageContext.getAxisService();
	    Collection<AxisModule> engagedModules = axisService.getEngagedModules();
	    for(AxisModule axisModule: engagedModules) {
	      String moduleName = axisModule.getName();
	      if("AS4Module".equals(moduleName))
	        return true;
	    }
	    return false;
  }
  /**
   * Receipts, errors and user messages arriving on the client side count as a reply in flow;
   * anything else, for example a user message arriving at the server, is a request in flow.
   */
  private void setInFlowParameters(MessageContext inMessageContext) {
    MessageVO inMessageVO = (MessageVO)inMessageContext.getProperty("MESSAGE_VO");
    if(MessageVOUtil.isReceipt(inMessageVO) || MessageVOUtil.isError(inMessageVO) || 
        (MessageVOUtil.isUserMessage(inMessageVO) && !inMessageContext.isServerSide())) {
      inMessageVO.setReplyInFlow(true);
    } else {
      inMessageVO.setRequestInFlow(true);
    }
  }
}
