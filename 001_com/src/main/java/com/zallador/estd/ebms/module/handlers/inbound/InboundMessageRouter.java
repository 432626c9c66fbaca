/*
 * Decides whether an inbound message that carries routing parameters is addressed to this gateway
 * or must be forwarded. When the envelope holds routing parameters, it reads the routing input
 * from the envelope, maps the from and to parties to internal partner ids and compares the
 * receiver with the enterprise partner id. If they differ, the message is stored with status
 * "RECEIVED", flagged for routing and as a request out flow, and sent to the next destination from
 * the routing function, and the inbound chain is aborted. Messages without routing parameters, or
 * addressed to this partner, continue down the chain.
 */
package com.zallador.estd.ebms.module.handlers.inbound;

import com.zallador.estd.ebms.client.Client;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.multihop.NextDestination;
import com.zallador.estd.ebms.util.multihop.RoutingFunction;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.messaging.UserMessageVO;
import com.wm.app.tn.doc.BizDocEnvelope;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.handlers.AbstractHandler;

public class InboundMessageRouter extends AbstractHandler implements Handler {
  @Override
  public InvocationResponse invoke(MessageContext inMessageContext) throws AxisFault {
    if (MessageContextUtil.skipAS4Handlers(inMessageContext))
      return InvocationResponse.CONTINUE;
    
    try {
      // When routing parameters are present this object must be non-null, since it is flagged and
      // updated without a null check.
      MessageVO inMessageVO = (MessageVO)inMessageContext.getProperty("MESSAGE_VO");
      
      if(messageContainsRoutingParams(inMessageContext,inMessageVO)) {
        String messageId = inMessageVO.getMessageId();
        String messageType = inMessageVO.getMessageType();
        
        EBMSLogger.logDebug(EBMSLogger.FAC_INBOUND, 3052, new String[] {getName(),messageType,messageId});
        
        SOAPEnvelope inMessageEnvelope = inMessageContext.getEnvelope();
        UserMessageVO userMessageVO = MessageVOUtil.getRoutingInput(inMessageEnvelope);
        
    	// The internal ids are stored on the message object before the responder check, which
    	// reads the receiver id back from it.
    	inMessageVO.setFromPartyInternalId(TNUtil.getPartnerId(userMessageVO.getFromPartyId(), userMessageVO.getFromPartyIdType()));
    	inMessageVO.setToPartyInternalId(TNUtil.getPartnerId(userMessageVO.getToPartyId(), userMessageVO.getToPartyIdType()));
    	
        if(!currentMSHIsResponder(inMessageVO)) {
          inMessageVO.setRoute(true);
          EBMSLogger.logInfo(EBMSLogger.FAC_INBOUND, 3053, new String[] {getName(), messageType, messageId});
          // The stored document is kept on the message object, and the flow flag is switched so
          // later steps treat the message as an outgoing request.
          BizDocEnvelope messageBizDoc = inMessageVO.persist(inMessageEnvelope, inMessageContext.getAttachmentMap(), "RECEIVED");
          inMessageVO.setMessageBizDoc(messageBizDoc);
          inMessageVO.setRequestOutFlow(true);
          
          NextDestination routingInfo = RoutingFunction.getNextDestination(userMessageVO);
          EBMSLogger.logDebug(EBMSLogger.FAC_INBOUND, 3054, new String[] {getName(), routingInfo.toString()});
          
          Client client=Client.createRoutingClient(inMessageContext);
          EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 3023, new String[] {getName(),messageType,messageId,routingInfo.destination});
          client.forwardRequest(routingInfo.destination);
          
          // ABORT stops the rest of the inbound chain, so a forwarded message is not also
          // processed here.
          return InvocationResponse.ABORT;
        }
      }
    } catch (EBMSException e) {
      // Only EBMSException is wrapped in a fault; unchecked exceptions leave this method
      // unchanged.
      throw new AxisFault(e.getMessage(), e);
    }
      
    return InvocationResponse.CONTINUE;
  }
  
  /**
   * Returns whether the envelope has routing parameters and, when it does, also marks the message
   * object as carrying routing input.
   */
  private boolean messageContainsRoutingParams(MessageContext inMessageContext, MessageVO inMessageVO) {
    if(MessageUtil.containsRoutingParameters(inMessageContext.getEnvelope())) {
      inMessageVO.setContainsRoutingInput(true);
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * For example, an enterprise id of "P1" with a receiver id of "P1" gives true and the message is
   * handled locally, while a receiver id of "P2" gives false and the message is forwarded.
   */
  private boolean currentMSHIsResponder(MessageVO inMessageVO) {
    String enterprisePartnerID = TNUtil.getEnterprisePartnerID();
    String receiverPartnerID = inMessageVO.getToPartyInternalId();
    
    if(!enterprisePartnerID.equals(receiverPartnerID))
      return false;
    
    return true;
  }
}
