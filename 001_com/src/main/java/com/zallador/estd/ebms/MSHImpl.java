/*
 * Turns service pipelines into outbound ebMS messages and handles send and receive failures.
 * submit copies user-message fields into a nested IData under "UserMessageVO", checks them, builds
 * a UserMessageVO and sends it. sendPull builds a PullRequest signal under "SignalMessageVO" in
 * the same way. Both go through send, which marks the message as outgoing and uses a request
 * Client. If the send fails after the client exists, handleExceptionAtInitiator builds an error
 * signal and tries to deliver it, storing it in Trading Networks when it is not sent.
 * handleClientInflowError records inbound failures and updates the status of the referenced
 * document.
 */
package com.zallador.estd.ebms;

import com.zallador.estd.ebms.client.Client;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.message.packaging.PackagingFactory;
import com.zallador.estd.ebms.message.packaging.core.Messaging;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.VirtualObjectException;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOFactory;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.messaging.SignalMessageVO;
import com.zallador.estd.ebms.vo.messaging.UserMessageVO;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.context.MessageContext;

public class MSHImpl {
  
  public void submit(IData pipeline) throws EBMSException {
    IData userMessageFields = IDataFactory.create();
    
    // Read as a String only for the emptiness check below; the raw value is copied unchanged on
    // the next line.
    String refToMessageId = (String) ValuesEmulator.get(pipeline, "refToMessageId");
    ValuesEmulator.put(userMessageFields, "refToMessageId", ValuesEmulator.get(pipeline, "refToMessageId"));
    ValuesEmulator.put(userMessageFields, "messageId", ValuesEmulator.get(pipeline, "messageId"));
    
    String toPartyId = ValuesEmulator.getString(pipeline, "toPartyId");
    ValuesEmulator.put(userMessageFields, "toPartyId", toPartyId);
    
    String toPartyIdType = ValuesEmulator.getString(pipeline, "toPartyIdType");
    ValuesEmulator.put(userMessageFields, "toPartyIdType", toPartyIdType);
    
    String fromPartyId = ValuesEmulator.getString(pipeline, "fromPartyId");
    ValuesEmulator.put(userMessageFields, "fromPartyId", fromPartyId);
    
    String fromPartyIdType = ValuesEmulator.getString(pipeline, "fromPartyIdType");
    ValuesEmulator.put(userMessageFields, "fromPartyIdType", fromPartyIdType);
    
    ValuesEmulator.put(userMessageFields, "conversationId", ValuesEmulator.get(pipeline, "conversationId"));
    
    String pmodeId = ValuesEmulator.getString(pipeline, "pmodeId");
    ValuesEmulator.put(userMessageFields, "pmodeId", pmodeId);

    // The five required fields are checked only when refToMessageId is empty. Checks run in this
    // order, and the first empty field raises 3017 with its name.
    if (StringUtil.isEmptyString(refToMessageId)) {
      checkForMissingValue("toPartyId", toPartyId);
      checkForMissingValue("toPartyIdType", toPartyIdType);
      checkForMissingValue("fromPartyId", fromPartyId);
      checkForMissingValue("fromPartyIdType", fromPartyIdType);
      checkForMissingValue("pmodeId", pmodeId);
    }

    ValuesEmulator.put(userMessageFields, "property", ValuesEmulator.get(pipeline, "property"));
    IData[] partInfo = (IData[]) ValuesEmulator.get(pipeline, "partInfo");
    ValuesEmulator.put(userMessageFields, "partInfo", partInfo);
    ValuesEmulator.put(userMessageFields, "service", ValuesEmulator.get(pipeline, "service"));
    ValuesEmulator.put(userMessageFields, "action", ValuesEmulator.get(pipeline, "action"));

    // Part content is not put into the nested IData; it is set on the VO after creation.
    Object[] partContent = (Object[]) ValuesEmulator.get(pipeline, "partContent");
    
    validatePartInfo(partInfo, partContent);
    String soapAction = ValuesEmulator.getString(pipeline, "soapAction");

    IData formattedPipeline = IDataFactory.create();
    ValuesEmulator.put(formattedPipeline, "UserMessageVO", userMessageFields);
    UserMessageVO userMessageVO = null;
    try {
      userMessageVO = MessageVOFactory.createUserMessageVO(formattedPipeline);
    } catch (VirtualObjectException e) {
      EBMSLogger.logError(e);
      throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 3001, new String[] { pipeline.toString(), e.getMessage() }, e);
    }

    if (userMessageVO != null) {
      userMessageVO.setPartContent(partContent);

      EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 1005, new String[] { userMessageVO.getFromPartyId(), userMessageVO.getToPartyId(),
          userMessageVO.getPmodeId(), userMessageVO.getMessageId() });

      send(soapAction, userMessageVO);
    } else {
      throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 3001, new String[] { pipeline.toString() });
    }
  }

  /**
   * partContent is not used here. A null or empty partInfo passes. A part whose type is "SOAP
   * BODY" (any case) passes even without an id. Any other part needs both id and type, so an empty
   * type always fails with 3019. Examples: type "attachment" with an empty id fails; type "" with
   * id "x" fails.
   */
  private void validatePartInfo(IData[] partInfo, Object[] partContent) throws EBMSException {
    if ((partInfo != null) && (partInfo.length > 0)) {
      for (IData info : partInfo) {
        String type = ValuesEmulator.getString(info, "type");
        if ((StringUtil.isEmptyString(type)) || (!type.equalsIgnoreCase("SOAP BODY"))) {
          String id = ValuesEmulator.getString(info, "id");
          if ((StringUtil.isEmptyString(id)) || (StringUtil.isEmptyString(type))) {
            throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 3019);
          }
        }
      }
    }
  }

  private void checkForMissingValue(String fieldName, String fieldValue) throws EBMSException {
    if (StringUtil.isEmptyString(fieldValue))
      throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 3017, new String[] { fieldName });
  }

  public void sendPull(IData pipeline) throws EBMSException {
    String mpc = ValuesEmulator.getString(pipeline, "mpc");
    String pmodeId = ValuesEmulator.getString(pipeline, "pmodeId");
    String soapAction = ValuesEmulator.getString(pipeline, "soapAction");
    
    IData[] simpleSelectionItems = (IData[]) ValuesEmulator.get(pipeline, "simpleSelectionItems");
    IData[] complexSelectionItems = (IData[]) ValuesEmulator.get(pipeline, "complexSelectionItems");
    
    IData formattedPipeline = IDataFactory.create();
    IData signalData = IDataFactory.create();
    IData pullData = IDataFactory.create();

    // mpc is only put when it is non-null. An empty string is still put, and the log below runs
    // even when mpc is null.
    if (mpc != null) {
      ValuesEmulator.put(pullData, "mpc", mpc);
    }
    ValuesEmulator.put(pullData, "pmodeId", pmodeId);
    ValuesEmulator.put(pullData, "simpleSelectionItems", simpleSelectionItems);
    ValuesEmulator.put(pullData, "complexSelectionItems", complexSelectionItems);

    ValuesEmulator.put(signalData, "pullRequestVO", pullData);
    ValuesEmulator.put(signalData, "signalName", "PullRequest");
    ValuesEmulator.put(signalData, "messageId", ValuesEmulator.getString(pipeline, "messageId"));

    ValuesEmulator.put(formattedPipeline, "SignalMessageVO", signalData);
    SignalMessageVO signalMessageVO = null;
    try {
      signalMessageVO = MessageVOFactory.createSignalMessageVO(formattedPipeline);
    } catch (VirtualObjectException e) {
      EBMSLogger.logError(e);
      throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 3002, new String[] { pipeline.toString(), e.getMessage() }, e);
    }

    EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 1004, new String[] { mpc });
    if (signalMessageVO != null) {
      send(soapAction, signalMessageVO);
    } else {
      throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 3002, new String[] { pipeline.toString() });
    }
  }

  /**
   * The flags are set before the client is created, so createRequestClient gets the VO already
   * marked as outgoing and, when it refers to another message, as a reply. If createRequestClient
   * itself throws, client is still null, so no error signal is built and the exception is only
   * wrapped and rethrown.
   */
  private void send(String soapAction, MessageVO messageVO) throws EBMSException {
    messageVO.setRequestOutFlow(true);
    if (!StringUtil.isEmptyString(messageVO.getRefToMessageId())) {
      messageVO.setReplyOutFlow(true);
    }
    Client client = null;
    try {
      client = Client.createRequestClient(messageVO);
      client.setSoapAction(soapAction);
      client.send();
    } catch (EBMSException ebmsEx) {

      if (client != null) {
        handleExceptionAtInitiator(client.getOutMsgCtx(), ebmsEx);
      }
      throw new EBMSException(ebmsEx);
    }
  }

  /**
   * Reads the failed message from the context property MESSAGE_VO. If that message is already an
   * error signal, it is only logged, so a failed error never produces another error.
   */
  public static void handleExceptionAtInitiator(MessageContext faultContext, Exception ex) {

    MessageVO refToMessageVO = (MessageVO) faultContext.getProperty("MESSAGE_VO");

    if (!MessageVOUtil.isError(refToMessageVO)) {
      MessageVO errorMessageVO = MessageVOFactory.createErrorMessageVO(ex, refToMessageVO);
      if (errorMessageVO != null) {
        errorMessageVO.setFromPartyInternalId(TNUtil.getEnterprisePartnerID());
        errorMessageVO.setToPartyInternalId("000000000000000000000000"); // MSH Internal partner id

        Client client;
        try {
          client = Client.createReplyClient(errorMessageVO, faultContext);
          client.setSenderError(true);
          boolean sent = client.send();
          // An error that is not sent is wrapped in a SOAP 1.2 envelope with a Messaging header,
          // stored as a document and run through the processing rule. It is then linked to the
          // original document with the relation "Error" when both documents exist.
          if (!sent) {
            SOAPEnvelope envelope = MessageUtil.createEnvelope(1.2);
            Messaging header = PackagingFactory.createMessagingElement((SignalMessageVO) errorMessageVO);
            header.addToHeader(envelope);
            BizDocEnvelope errorMessageBizDoc = errorMessageVO.persist(envelope, null, null);
            TNUtil.invokeProcessingRule(errorMessageBizDoc);

            if ((errorMessageBizDoc != null) && (refToMessageVO.getMessageBizDoc() != null)) {
              TNUtil.relateDocuments(errorMessageVO.getMessageBizDoc(), refToMessageVO.getMessageBizDoc(), "Error");
            }
          }
        } catch (EBMSException e) {
          EBMSLogger.logError(EBMSLogger.FAC_OUTBOUND, 3027, new String[] { 
              refToMessageVO.getMessageType(), 
              refToMessageVO.getMessageId(), 
              ex.getMessage() 
              });
        }
      }
    } else {
      EBMSLogger.logError(EBMSLogger.FAC_OUTBOUND, 3027, new String[] { 
          refToMessageVO.getMessageType(), 
          refToMessageVO.getMessageId(), 
          ex.getMessage() 
          });
    }
  }

	/**
	 * Logs code 3001. For error code EBMS:0302 it also builds and stores an error signal. It then
	 * stores or updates the incoming message as failed. These steps are not guarded, so an
	 * exception from them reaches the caller.
	 */
	public static void handleClientInflowError(MessageContext inMsgContext, MessageVO messageVO, Exception e) {
		EBMSLogger.logError(EBMSLogger.FAC_INBOUND, 3001, new String[] { messageVO.getMessageType(), messageVO.getMessageId(), e.getLocalizedMessage() }, e);
		if (e instanceof EBMSException) {
			EBMSException ebMSEx = (EBMSException) e;
			if ("EBMS:0302".equals(ebMSEx.getErrorCode())) {
				SignalMessageVO errorMessageVO = MessageVOUtil.generateErrorMessage(e, messageVO);
				MessageVOUtil.persistAndUpdateError(messageVO, errorMessageVO);
			}
		}
		BizDocEnvelope currentMessageBizDoc = messageVO.persistOrUpdateMessageInError(inMsgContext);

		try {
			// For a receipt or error that refers to a known document, that document's user status
			// is updated and the two documents are linked by message type. Failures in this part
			// are only logged.
			if ((MessageVOUtil.isReceipt(messageVO)) || (MessageVOUtil.isError(messageVO))) {
				MessageVO refToMessageVO = messageVO.getRefToMessageVO();

				if (refToMessageVO != null) {
					BizDocEnvelope refToMessageBizDoc = refToMessageVO.getMessageBizDoc();

					if (refToMessageBizDoc != null) {
						// Example: a receipt sets RECEIPT_RECEIVED; any other message reaching
						// this point is an error and sets ERROR_RECEIVED.
						String newRefToMessageUserStatus = MessageVOUtil.isReceipt(messageVO) ? "RECEIPT_RECEIVED" : "ERROR_RECEIVED";
						refToMessageBizDoc = TNUtil.updateBizDoc(refToMessageBizDoc, newRefToMessageUserStatus);
						TNUtil.relateDocuments(currentMessageBizDoc, refToMessageBizDoc, messageVO.getMessageType());
					}
				}
			}
		} catch (Exception ex) {
			EBMSLogger.logError(ex);
		}
	}
	
}
