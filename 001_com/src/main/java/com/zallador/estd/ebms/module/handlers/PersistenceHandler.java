/*
 * Stores an ebMS message as a business document, with status "SENT" when it is saved as a raw
 * envelope, and links it to the message it answers. It reads the message object that earlier
 * handlers left on the context under "MESSAGE_VO". With no message object it saves the raw
 * envelope and continues. Otherwise it persists the message if no document exists yet, relates it
 * to the referenced message and checks the "PMODE" property for the Pull reply case. Errors are
 * logged and the chain continues, except two named error codes, which end the flow with a fault.
 */
package com.zallador.estd.ebms.module.handlers;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.tn.doc.BizDocEnvelope;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.handlers.AbstractHandler;

public class PersistenceHandler extends AbstractHandler {
  @Override
  public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
    // The skip decision is shared through the context; when it is set, the message passes through
    // untouched.
    if (MessageContextUtil.skipAS4Handlers(msgContext))
      return InvocationResponse.CONTINUE;
    
    EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1000, MessageContextUtil.logPrefix(msgContext, getName()));
    
    SOAPEnvelope messageEnvelope = msgContext.getEnvelope();

    MessageVO messageVO = null;
    try {
      // Without a message object, no relation or Pull check can run, so only the envelope is
      // stored.
      messageVO = (MessageVO) msgContext.getProperty("MESSAGE_VO");
      // Test for Messages with no VO
      if(messageVO == null) {
        // Save message envelope
        TNUtil.save(messageEnvelope, "SENT");
        return InvocationResponse.CONTINUE;
      }
      
      BizDocEnvelope messageBizDoc = messageVO.getMessageBizDoc();
      // A document is created only when none is attached yet, which keeps a message from being
      // stored twice; a null user status is passed.
      if (messageBizDoc == null) {
        String userStatus = null;
        messageBizDoc = messageVO.persist(msgContext.getEnvelope(), msgContext.getAttachmentMap(), userStatus);
      }

      // Establish a relationship between this Message (receipt or error) and the User Message being responded to
      MessageVO refToMessageVO = messageVO.getRefToMessageVO();
      
      if (refToMessageVO != null) {
        // Receipt or Error messages have non-empty RefToMessageId
        BizDocEnvelope refToMessageBizDoc = refToMessageVO.getMessageBizDoc();
        // The link is made between the two stored documents and is tagged with this message's
        // type.
        TNUtil.relateDocuments(messageVO.getMessageBizDoc(), refToMessageBizDoc, messageVO.getMessageType());
      }

      // For Pull mode, after saving as bizdoc, skip further processing
      PMode pmode = (PMode)msgContext.getProperty("PMODE");
      // The "PMODE" property must be set for user messages and fragments, because its binding is
      // read without a null check; the branch holds for a reply out flow whose binding name
      // contains "Pull".
      if ( (MessageVOUtil.isUserMessage(messageVO) || MessageVOUtil.isMessageFragment(messageVO)) && 
           pmode.getMepBinding().contains("Pull") && messageVO.isReplyOutFlow() ) {
        return InvocationResponse.CONTINUE;
      }
      
    } catch (EBMSException ebmsEX) {
      String errorCode = ebmsEX.getErrorCode();
      // For these two codes, the exception is recorded as the failure reason and the context is
      // made current before the fault is thrown; any other EBMSException is only logged.
      if ("EBMS:0011".equals(errorCode)
          || "EBMS:0303".equals(errorCode)) {
        msgContext.setFailureReason(ebmsEX);
        MessageContext.setCurrentMessageContext(msgContext);
        throw new AxisFault(ebmsEX.getMessage(), ebmsEX);
      } else {
        EBMSLogger.logError(ebmsEX);
      }
    } catch (Exception e) {
      // Any other failure is logged and swallowed, so a storage problem does not stop the message.
      EBMSLogger.logError(e);
    }
    return InvocationResponse.CONTINUE;
  }
}
