package com.zallador.estd.ebms.client;

import com.zallador.estd.ebms.AdminImpl;
import com.zallador.estd.ebms.MSHImpl;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.EBMSConfig;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.ActivityLogEntry;

import java.util.List;

import org.apache.axiom.attachments.Attachments;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.AxisEngine;

/**
 * This class provides operations to send request and response messages to
 * a MSH (Message Service Handler).
 * 
 */
public final class Client {

    /** This variable represents the outgoing message.*/
    private final MessageVO outMessageVO;

    /** This variable represents the negotiated P-Mode for this CPA.*/
    private PMode pmode;

    /** This variable represents the leg that applies for this message.*/
    private Leg leg;

    /** This variable represents the outgoing message context.*/
    private MessageContext outMsgCtx;

    /** This variable specifies the SOAP action, which may either be set or retrieved.*/
    String soapAction;

    /**
     * Set when PMode lookup, validation or prepareForSend fails. Construction carries on, and
     * send() throws clientInErrorReason instead of sending.
     */
    private boolean clientInError;

    /**
     * senderError and receiverError pick which error addresses a callback error goes to. They must
     * be set before send().
     */
    private boolean senderError;

    private boolean receiverError;

    private EBMSException clientInErrorReason;

    /**
     * This method creates a request <code>Client</code>.
     * 
     * @param the messageVO <code>MessageVO</code>.
     * @return client the request <code>Client</code>.
     * @throws EBMSException if the request <code>Client</code> cannot be created.
     */
    public static Client createRequestClient(MessageVO messageVO) throws EBMSException {
        return new Client(messageVO);
    } // End createRequestClient(MessageVO)

    /**
     * This method creates a reply <code>Client</code>.
     * 
     * @param the messageVO <code>MessageVO</code>
     * @param the messageContext <code>MessageContext</code>
     * @return client the reply <code>Client</code>
     * @throws EBMSException if the reply <code>Client</code> cannot be created.
     */
    public static Client createReplyClient(MessageVO messageVO, MessageContext messageContext) throws EBMSException {
        return new Client(messageVO, messageContext);
    } // End createReplyClient(MessageVO, MessageContext)

    /**
     * This method creates a routing client <code>Client</code>.
     *
     * @param the messageContext <code>MessageContext</code>.
     * @return client the routing <code>Client</code>
     * @throws EBMSException if the routing <code>Client</code> cannot be created.
     */
    public static Client createRoutingClient( MessageContext messageContext) throws EBMSException {
        return new Client(messageContext);
    } // End createRoutingClient(MessageContext)

    /**
     * This constructor creates a request <code>Client</code>.
     * 
     * @param the messageVO <code>MessageVO</code>.
     * 
     */
    private Client(MessageVO messageVO) throws EBMSException {
        this.outMessageVO = messageVO;

        try {
            this.pmode = messageVO.getPMode();
            this.leg = messageVO.getLeg(pmode);
            // Errors are kept rather than thrown, so the message context is still built and
            // initialised. prepareForSend is then skipped.
            PModeUtil.validatePMode(pmode);
        }
        catch (EBMSException e) {
            this.clientInError = true;
            this.clientInErrorReason = e;
        }

        createRequestMessageContext(messageVO);        
        if (outMsgCtx != null) {
            initOutMessageContext(messageVO, leg);
        }
    } // End Client(MessageVO)

    /**
     * This constructor creates a reply <code>Client</code> for sending and
     * receiving responses.
     * 
     * @param the messageVO <code>MessageVO</code>.
     * @param the messageContext <code>MessageContext</code>.
     */
    private Client(MessageVO messageVO, MessageContext messageContext) throws EBMSException{
        this.outMessageVO = messageVO;

        // A reply client takes PMode and leg from properties on the inbound context.
        this.pmode = (PMode) messageContext.getProperty("PMODE");
        this.leg = (Leg) messageContext.getProperty("PMODE_LEG");

        // The PMode can force a callback even when the protocol chose the back channel.
        boolean callback = messageVO.getReplyAsCallback(pmode, leg);
        if(callback) {
            // override protocol determined reply pattern
            messageVO.setReplyAsCallback(true);
            messageVO.setReplyOutFlow(true);
        }

        // A callback builds a new SOAP 1.2 request context. The back channel builds a response
        // context in the inbound SOAP version. If the reply is not an out flow, outMsgCtx stays
        // null and nothing is initialised.
        if (messageVO.isReplyOutFlow() && messageVO.replyAsCallback()) {
            createRequestMessageContext(messageVO);
        }
        else {
            // message goes over the back channel
            if (messageVO.isReplyOutFlow()) {
                createReplyMessageContext(messageVO, messageContext);
            }
        } 
        if (outMsgCtx != null) {
            initOutMessageContext(messageVO, leg);
        }
    } // End Client(MessageVO, MessageContext)

    /**
     * This constructor creates a routing <code>Client</code>
     * for sending responses
     *
     * @param the inMessageContext <code>MessageContext</code>
     *        message context
     */
    private Client(MessageContext inMessageContext) throws EBMSException{
        try {
            // pmode and leg stay null here. forwardRequest does not use them; the inbound envelope
            // and attachments go out unchanged.
            this.outMessageVO = (MessageVO) inMessageContext.getProperty("MESSAGE_VO");
            this.outMsgCtx = new MessageContext();
            outMsgCtx.setProperty("MESSAGE_VO", this.outMessageVO);
            this.outMsgCtx.setEnvelope(inMessageContext.getEnvelope());
            // The inbound root part is the envelope itself: it goes out once, as the root part.
            Attachments attachments = inMessageContext.getAttachmentMap();
            if (attachments.getSOAPPartContentID() != null) {
                attachments.removeDataHandler(attachments.getSOAPPartContentID());
            }
            this.outMsgCtx.setAttachmentMap(attachments);
        }
        catch (AxisFault e) {
            throw new EBMSException(e);
        }    
    } // End Client(MessageContext)

   /**
     * This method initializes the message context with MSS information.
     *
     * @param the outgoing message <code>MessageVO</code>
     * @param the leg <code>Leg</code>.
     */
    private void initOutMessageContext(MessageVO messageVO, Leg refToMessageLeg) {
        // These are set even when the client is in error.
        outMsgCtx.setProperty("MESSAGE_VO", messageVO);
        outMsgCtx.setProperty("PMODE", pmode);
        outMsgCtx.setProperty("PMODE_LEG", leg);


        if (!clientInError) {
            try {
                messageVO.prepareForSend(outMsgCtx);
            }
            catch (EBMSException e) {
                this.clientInError = true;
                this.clientInErrorReason = e;
            }
        }
        // Makes the outgoing context the thread's current one. The reply-side branch in
        // sendRequest reads the current context.
        MessageContext.setCurrentMessageContext(outMsgCtx);
    }

    /**
     * This method creates a request message context <code>MessageContext</code>.
     * This method will also set the SOAP version to 1.2.
     */
    private void createRequestMessageContext(MessageVO messageVO) {
            // Requests always go out as SOAP 1.2, and the MessageVO records that version.
            this.outMsgCtx = MessageUtil.createRequestMessageContext(messageVO, 1.2);
            messageVO.setSoapVersion(1.2);
    }

    /**
     * This method creates a response message context <code>MessageContext</code>.
     * The SOAP version will be reset according to the version of the inbound message.
     *
     * @throws EBMSException if the response message context <code>MessageContext</code>
     *         cannot be created.
     */
    private void createReplyMessageContext(MessageVO messageVO, MessageContext inMessageContext) throws EBMSException {
        try {
            // A back-channel reply keeps the SOAP version of the inbound message.
            double soapVersion = MessageContextUtil.getSOAPVersion(inMessageContext);
            this.outMsgCtx = MessageContextUtil.createResponseMessageContext(soapVersion, inMessageContext);
            messageVO.setSoapVersion(soapVersion);
        }
        catch (AxisFault e) {
            throw new EBMSException(e);
        }
    } // End createReplyMessageContext(MessageVO, MessageContext)

    /**
     * This method returns the outgoing message context.
     * 
     * @return the outgoing message context.
     */
    public MessageContext getOutMsgCtx() {
        return outMsgCtx;
    } // End getOutMsgCtx()

    /**
     * This method sends a message using the transport specified in
     * the <code>To</code> element of the addressing header.
     * 
     * @return a boolean indicating whether the message was sent successfully.
     * @throws EBMSException if the message cannot be sent.
     */
    public boolean send() throws EBMSException {
        // Raises errors deferred from construction or prepareForSend.
        if (isClientInError ()) {
            throw clientInErrorReason;
        }
        if (outMessageVO.isRequestOutFlow()) {
            return processRequestOutFlow();
        }
        else if (outMessageVO.isReplyOutFlow()) {
            return processReplyOutFlow();
        }
        // False when the message is neither a request nor a reply out flow.
        return false;
    } // End send()

    /**
     * This method sends a message to a specified destination.
     * 
     * @return a boolean indicating whether the message was sent successfully.
     * @throws EBMSException if the message cannot be sent.
     */
    public boolean send(String toURL) throws EBMSException {
        // Raises errors deferred from construction or prepareForSend, as send() does.
        if (isClientInError ()) {
            throw clientInErrorReason;
        }
        return processRequestOutFlow(toURL);
    }

    /**
     * This method processes reply out flows.
     * 
     * @return a boolean indicating whether the response was sent successfully.
     * @throws EBMSException if the response cannot be sent.
     */
    private boolean processReplyOutFlow() throws EBMSException {

        if (outMessageVO.replyAsCallback()) {  // reply is sent as a callback
            if (MessageVOUtil.isReceipt(outMessageVO)) {
                String receiptReplyTo = PModeUtil.getReceiptReplyTo(leg);
                return sendRequest(receiptReplyTo);
            }

            if (MessageVOUtil.isError(outMessageVO)) {
                List<String> addresses = null;
                // senderError takes precedence. This method is reached only for reply out flows,
                // so receiver addresses are used whenever senderError is false.
                if (senderError) {
                    addresses = PModeUtil.senderErrorsTo(leg);
                }
                else if (receiverError || outMessageVO.isReplyOutFlow()) {
                    addresses = PModeUtil.receiverErrorsTo(leg);
                }

                if (addresses != null && !addresses.isEmpty()) {
                    int sendCount = 0;
                    for (String url : addresses) {
                        sendRequest (url);
                        sendCount++;
                        // A fresh request context is built and prepared before each address after
                        // the first. Example: three addresses give three sends and two rebuilds.
                        // An exception from one address stops the rest.
                        if (sendCount < addresses.size()) {
                            // Need to create a new RequestMessageContext
                            createRequestMessageContext(outMessageVO);
                            initOutMessageContext(outMessageVO, leg);
                        }
                    }
                    return true;
                }
            }
         }
        else {
            return sendResponse();
        }
        // False for a callback that is neither a receipt nor an error, or an error with no
        // addresses.
        return false;
    } // End processReplyOutFlow()

    private boolean processRequestOutFlow() throws EBMSException {
        return processRequestOutFlow(null);
    }

    private boolean processRequestOutFlow(String receiverAddress) throws EBMSException {

        // An explicit address wins; otherwise it comes from the leg.
        if(StringUtil.isEmptyString(receiverAddress)) {
            receiverAddress = PModeUtil.getProtocolAddress(leg);            
        }

        // no address in pull PMode
        boolean userMessageForPull =
          MessageVOUtil.isUserMessage(outMessageVO) &&
          "One-Way/Pull".equals(pmode.getMepBinding());

        // A One-Way/Pull user message has no address, so a placeholder gives the endpoint a
        // non-empty one.
        if(StringUtil.isEmptyString(receiverAddress) && userMessageForPull) {
            receiverAddress = "http://dummyurl";
        }

        return sendRequest(receiverAddress);
    }

    public void forwardRequest (String receiverAddress) throws EBMSException {

        OperationClient mepClient = null;
        ActivityLogEntry errEntry = null;
        BizDocEnvelope messageBizDoc = outMessageVO.getMessageBizDoc();
        String activityLogEntryMessage = null;

        try {
            EndpointReference targetEPR = new EndpointReference(receiverAddress);
            Options options = new Options();
            // Enables SOAP with Attachments in Axis2.
            options.setProperty("enableSwA", "true");
            options.setMessageId(MessageUtil.getMessageId());
            options.setTo(targetEPR);
            // Timeout in milliseconds from configuration.
            options.setTimeOutInMilliSeconds(EBMSConfig.getLongValue("as4.message.requestTimeOut"));
            ServiceClient sender = new ServiceClient(AdminImpl.getAxisConfigContext(), null);            
            sender.engageModule("AS4Module");

            outMsgCtx.setProperty("SKIP_AS4_HANDLERS", true);

            sender.setOptions(options);

            mepClient = sender.createClient(ServiceClient.ANON_OUT_IN_OP);
            mepClient.addMessageContext(outMsgCtx);
            // Blocks until the exchange completes.
            mepClient.execute(true);
        }
        catch (AxisFault e) {
            Exception sendFailureReason =  outMsgCtx.getFailureReason();

            // Only a fault that left a failure reason on the context aborts routing. Otherwise the
            // route is recorded as complete below.
            if (sendFailureReason != null) {

                outMessageVO.setMessageInError(true);

                EBMSException ebEX = new EBMSException("EBMS:0005", e);
                activityLogEntryMessage 
                         = EBMSLogger.serverFormat
                              (EBMSLogger.FAC_OUTBOUND,
                               3025, new String[] {receiverAddress,
                                                   e.getMessage()});

                errEntry = ActivityLogEntry.createMessage("Processing",
                                                          "Routing Error",
                                                          activityLogEntryMessage);

                messageBizDoc.addError(errEntry);
                throw ebEX;
            }
        }
        finally {
            completeOperation(mepClient);
        }

        //Update the activity log entry
        activityLogEntryMessage 
                  = EBMSLogger.serverFormat
                       (EBMSLogger.FAC_OUTBOUND,
                        3024, new String[] {receiverAddress });
        errEntry = ActivityLogEntry.createMessage("Processing",
                                                  "Routing complete",
                                                  activityLogEntryMessage);

        // Success is recorded through addError as well, as an activity log entry.
        messageBizDoc.addError(errEntry);
        outMessageVO.updateRouteStatus(messageBizDoc);
    }

    public boolean sendRequest(String address) throws EBMSException {

            EndpointReference targetEPR = new EndpointReference(address);
            Options options = new Options();
            options.setProperty("enableSwA", "true");
            options.setMessageId(MessageUtil.getMessageId());
            
        if (soapAction != null) {
            options.setAction(soapAction);
                if (outMsgCtx.getSoapAction() != null && (soapAction == null || soapAction.trim().equals(""))){
                    options.setAction(outMsgCtx.getSoapAction());
            }
        }

            options.setTo(targetEPR);
            OperationClient mepClient = null;
            try {

            ServiceClient sender = new ServiceClient(AdminImpl.getAxisConfigContext(), null);
                options.setTimeOutInMilliSeconds(EBMSConfig.getLongValue("as4.message.requestTimeOut"));
            sender.setOptions(options);
            sender.engageModule("AS4Module");

                // The MEP binding decides the operation and whether to wait for a reply, using the
                // PMode's binding and the leg.
                MEPBinding mepBinding =  MEPBindingFactory.getMEPBinding(pmode.getMepBinding(), leg, outMessageVO, sender);
            boolean waitForReply = mepBinding.waitForReply();
            mepClient = sender.createClient(mepBinding.getOperationQName());
            mepClient.addMessageContext(outMsgCtx);
                mepClient.execute(waitForReply);
            logSendStatus(waitForReply);
            }
        catch (AxisFault e) {
            Exception sendFailureReason =  outMsgCtx.getFailureReason();

            // A failure reason on the outgoing context means the send itself failed. The message
            // is marked in error, its status updated and the initiator notified before throwing.
            if (sendFailureReason != null) {
                outMessageVO.setMessageInError(true);
                // A message that failed before it was stored has no document to update.
                if (outMessageVO.getMessageBizDoc() != null) {
                    outMessageVO.updateSendStatus(outMessageVO.getMessageBizDoc());
                }

                EBMSException ebEX = new EBMSException("EBMS:0005", e);
                MSHImpl.handleExceptionAtInitiator(outMsgCtx, ebEX);
                throw new EBMSException(e);
            }
            else {
            // Client MEP Corner case
                MessageContext currentMessageContext = MessageContext.getCurrentMessageContext();
                Throwable receiveFailureReason = e.getCause();
                if (receiveFailureReason != null) {
                    MessageVO inMessageVO = (MessageVO)currentMessageContext.getProperty("MESSAGE_VO");
                    
                    if(inMessageVO != null) {
                        MSHImpl.handleClientInflowError(currentMessageContext, inMessageVO, e);
                    }
                    else {
                        EBMSLogger.logError(receiveFailureReason);
                    }
                }
                else {
                    EBMSLogger.logDebug("send complete, no error received!");
        }
            }
        }
        finally {
            completeOperation(mepClient);
        }
        // True on every path that does not throw.
        return true;
    }

    /**
     * Lets Axis2 release the transport resources held for the operation, once the exchange and any
     * fault handling are over.
     */
    private void completeOperation(OperationClient mepClient) {
        if (mepClient != null) {
            try {
                mepClient.complete(outMsgCtx);
            }
            catch (AxisFault e) {
                EBMSLogger.logWarning(e);
            }
        }
    }

    private void logSendStatus(boolean waitForReply) {
        if (waitForReply) {
            EBMSLogger.logDebug("send and receive complete!");
        }
        else {
            EBMSLogger.logDebug("send complete!");
        }
    }

    /**
     * This method sends a response over the back channel.
     *
     * @return a boolean indicating whether the response was sent successfully.
     * @throws EBMSException if the response cannot be sent.
     */
    private boolean sendResponse() throws EBMSException {

        outMsgCtx.setResponseWritten(true);
        try {
            AxisEngine.send(outMsgCtx);
        }
        catch (AxisFault e) {
            outMessageVO.setMessageInError(true);
            throw new EBMSException(e);
        }
        finally {
            // Runs on success and failure. After a fault it runs after setMessageInError, so the
            // error is recorded.
            outMessageVO.updateSendStatus(outMessageVO.getMessageBizDoc());
        }
        return true;
    } // End sendResponse()

    public void sendRequestInRetry (String messageID) throws EBMSException {
        // Marks the context as a retry before a full send. A client in error still throws from
        // send().
        getOutMsgCtx().setProperty("IsRetryAttempt", "true");
        getOutMsgCtx().setProperty("RACONTAINER_ID", messageID);
        send();
    }

    /**
     * This method sets the SOAP action.
     * 
     * @param the SOAP action
     */
    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    } // End setSoapAction(String)


    public PMode getPMode() {
        return this.pmode;
    }

    public Leg getLeg() {
        return this.leg;
    }

    public boolean isClientInError () {
        return clientInError;
    }

    public EBMSException getClientInErrorReason() {
        return clientInErrorReason;
    }


    public boolean isSenderError() {
        return senderError;
    }

    public void setSenderError(boolean senderError) {
        this.senderError = senderError;
    }

    public boolean isReceiverError() {
        return receiverError;
    }

    public void setReceiverError(boolean receiverError) {
        this.receiverError = receiverError;
    }

} // End Client Class
