/*
 * Prepares an inbound message for WS-Security checks by building a Rampart policy from the
 * security settings of the current PMode leg and putting it on the context as "rampartPolicy". It
 * reads the message object and the leg that earlier handlers stored on the context, and lets a
 * signal that answers another message through when it arrives without a leg. For a secured leg it
 * creates keystores, turns off crypto instance caching on the incoming Axis message and engages
 * the rampart module. It then adjusts the policy to the leg's algorithms, signed and encrypted
 * parts, attachments and timestamp. Security failures go to the client error path or become a
 * fault.
 */
package com.zallador.estd.ebms.module.handlers.inbound;

import com.zallador.estd.ebms.MSHImpl;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.security.SecurityConfig;
import com.zallador.estd.ebms.util.security.SecurityUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.Security;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisMessage;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.handlers.AbstractHandler;
import org.apache.neethi.Policy;

/**
 * <p> Inbound Security Processor Handler. Sets up the Inbound message for WS-Security processing leveraging on Apache Rampart. </p>
 **/
public class InboundSecurityProcessor extends AbstractHandler {
  @Override
  public InvocationResponse invoke(MessageContext inMessageContext) throws AxisFault {
    // Any non-null value skips the handler, such as the true that MessageGateway sets when the AS4
    // module is not engaged.
    Object skipAS4Handlers = inMessageContext.getProperty("SKIP_AS4_HANDLERS");
    if(skipAS4Handlers!=null)
      return InvocationResponse.CONTINUE;
    
    EBMSLogger.logInfo(EBMSLogger.FAC_INBOUND, 1000, MessageContextUtil.logPrefix(inMessageContext, getName()));

    MessageVO inMessageVO = (MessageVO)inMessageContext.getProperty("MESSAGE_VO");

    Leg currentLeg = (Leg)inMessageContext.getProperty("PMODE_LEG");

    //  if its a problem/error message, then no need for leg
    if(currentLeg == null) {
      // A message with no leg and a non-empty RefToMessageId is treated as a reply signal; one
      // with no leg and no RefToMessageId falls through and also continues without a policy, since
      // the next block needs a leg.
      if(inMessageVO != null && !StringUtil.isEmptyString(inMessageVO.getRefToMessageId())){
        EBMSLogger.logWarning(EBMSLogger.FAC_INBOUND, 3031,
            new String[] {inMessageVO.getMessageType(), inMessageVO.getMessageId()});
        return InvocationResponse.CONTINUE;
      }
    }
    
    if(inMessageVO != null && currentLeg != null) {
      inMessageContext.setProperty("MessageId", inMessageVO.getMessageId());

      Security security = currentLeg.getSecurity();

      try {
        // With no security section on the leg, no policy is set and the message continues.
        if (security != null) {
          //Security disabled in the PMode leg: no Rampart policy
          if (!security.isEnableSecurity()) {
            // The property is explicitly set to null, so no Rampart policy applies to this
            // message.
            inMessageContext.setProperty("rampartPolicy", null);
            return InvocationResponse.CONTINUE;
          }
          //For Receipt skip decryption
          if (MessageVOUtil.isReceipt(inMessageVO)
              && PModeUtil.isEncryptEnabled(security)) {
            // Encryption is switched off in the leg's security settings before the config is
            // built, so the receipt is not decrypted.
            security.getX509().getEncrypt().setEnableEncrypt("false");
            //If signing and username token are turned off for receipt, handlers can be skipped
            if (!PModeUtil.isSignEnabled(security) && !PModeUtil.isUserNametokenEnabled(security.getUsernameToken()))
              return InvocationResponse.CONTINUE;
          }
          // The fragment flag is passed in so the config can differ for message fragments.
          SecurityConfig receiverRampartCfg = new SecurityConfig(security,MessageVOUtil.isMessageFragment(inMessageVO));

          // Keystores are created first because their path feeds the config's security parameters
          // before the policy is read.
          String keyStorePath = SecurityUtil.createKeystores(inMessageContext, inMessageVO, security);

          receiverRampartCfg.initSecurityParams(keyStorePath);

          Policy policy = receiverRampartCfg.getPolicy();

          // The operation's "In" message is used, or a new one when there is none, and it carries
          // "cacheCryptoInstances" set to "false".
          AxisMessage message = inMessageContext.getAxisOperation().getMessage("In");
          if (message == null)
            message = new AxisMessage();
          Parameter pm = new Parameter("cacheCryptoInstances", "false");
          message.addParameter(pm);
          inMessageContext.setAxisMessage(message);
          // The module is engaged on the whole Axis configuration, not just on this service.
          inMessageContext.getConfigurationContext().getAxisConfiguration().engageModule("rampart");
          
          //Apply the PMode security settings to the Rampart policy
          SecurityUtil.checkAndDisableSignReceiptBody(inMessageVO, policy, security);
          SecurityUtil.updateSignAndEncryptAlgorithmDetails(policy, security);
          SecurityUtil.updateSignAndEncryptElements(policy, security);
          SecurityUtil.updateSignAndEncryptAttachements(policy, security);
          SecurityUtil.updateTimeStamp(policy, security);
          
          inMessageContext.setProperty("rampartPolicy", policy);
          
          EBMSLogger.logInfo(EBMSLogger.FAC_INBOUND, 1005, new String[] {inMessageVO.getMessageId()});
        }
      } catch(EBMSException e) {
        // On the client side the error goes to handleClientInflowError and the chain stops; on the
        // server side the message object stays on the context and a fault is thrown, with the
        // failure reason recorded and this context made current.
        if (inMessageVO != null){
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
    return InvocationResponse.CONTINUE;
  }
}
