package com.zallador.estd.ebms.module.twoway;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.EBMSConfig;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.VirtualObjectException;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOFactory;
import com.zallador.estd.ebms.vo.messaging.Property;
import com.zallador.estd.ebms.vo.messaging.UserMessageVO;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.tn.doc.BizDocEnvelope;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis2.context.MessageContext;

import wm.ip.estd.as4.admin;

/**
 *This class handles the response user message of a two-way/sync exchange
 */

public class TwoWaySyncResponseHandler {

    /**
     * Responses are keyed by "Two-Way/Sync_" plus the request message ID. The map is static and
     * shared by all threads.
     */
    private final static Map<String, UserResponseObject> idUMResponseMap = Collections.synchronizedMap(new HashMap<String, UserResponseObject>());

    private final static TwoWaySyncResponseHandler handler = new TwoWaySyncResponseHandler();

    /**
     * Locks are keyed by the bare request message ID, without the prefix used for responses.
     */
    private final Map<String, TimeOutLock> allLocks = Collections.synchronizedMap(new HashMap<String, TimeOutLock>());

    private TwoWaySyncResponseHandler() {

    }

    public static TwoWaySyncResponseHandler getInstance() {
        return handler;

    }

    /**
     * Stores the response for the referenced request UserMessage and wakes up the waiting request thread.
     * 
     * @param refMessageID MessageID of the request UserMessage
     * @param object response content
     */
    public synchronized void addUserResponseObject(String refMessageID, UserResponseObject object) {
        // For request ID "abc" the key is "Two-Way/Sync_abc". The response is stored before
        // notifying, so the woken thread finds it.
        idUMResponseMap.put("Two-Way/Sync_" + refMessageID, object);
        notifyLock(refMessageID);

    }

    /**
     * If no waiter has registered yet, the response stays in the map and is found by the waiter's
     * check before it waits.
     */
    private void notifyLock(String refMessageID) {
        TimeOutLock lock = allLocks.get(refMessageID);
        if (lock != null) {
            lock.sendNotification();
            allLocks.remove(refMessageID);
        }
        else {
            EBMSLogger.logDebug("Request UserMessage with messageId " + refMessageID + " doesn't exist."
                    + "Submitted userMessage may not be referring to the correct UserMessage or "
                    + "request user-message may not be processed yet");
        }
    }

    /**
     * This method is responsible for making request thread wait until the response usermessage is
     * submitted or the configured request time out elapses.
     * 1.Response UserMessage arrived before time out. In this case the reply UserMessageVO is built
     * from the stored UserResponseObject and the reply leg is set in the MessageContext.
     * 2.No Response user-message received within time out. In this case an EBMSException is thrown.
     *
     * @param inMsgContext soap request message MessageContext
     * @param pmode PMode of the request message
     * @return reply MessageVO sent in response to request usermessage
     * @throws EBMSException
     */
    public MessageVO waitForUserResponse(MessageContext inMsgContext, PMode pmode) throws EBMSException {

        UserMessageVO inMessageVO = (UserMessageVO)inMsgContext.getProperty("MESSAGE_VO");
        UserMessageVO outMessageVO = null;
        try {
            
            // When the threshold is reached, the thread count is decremented and the request fails
            // without waiting.
            if(admin.impl.thresholdReached()){
                admin.impl.decrementTwoWayPushPullThreadCount();
                throw new EBMSException("EBMS:0004", EBMSLogger.FAC_INBOUND, 3058, 
                        new String[] { inMessageVO.getMessageId()});
            }

            String responseKey = "Two-Way/Sync_" + inMessageVO.getMessageId();
            // The configured value is passed to Object.wait as milliseconds, so 0 means waiting
            // until notified.
            int timeOut = EBMSConfig.getIntValue("as4.twowaysync.requestTimeOut");
            TimeOutLock lock = new TimeOutLock(timeOut);
            // The lock is registered before the processing rule runs, so a response submitted
            // while the rule runs can notify it.
            allLocks.put(inMessageVO.getMessageId(), lock);
            BizDocEnvelope messageBizdoc = inMessageVO.getMessageBizDoc();

            if (messageBizdoc != null) {

                TNUtil.invokeProcessingRule(messageBizdoc);

            }
            //check before wait() in case the response was already
            //added before this thread starts waiting
            if (idUMResponseMap.get(responseKey) == null)
                lock.waitTillNotificationOrTimeout();

            // The count is decremented on both the response path and the timeout path.
            admin.impl.decrementTwoWayPushPullThreadCount();
            // Removing the entry consumes the response, so it is handed to only one waiter.
            UserResponseObject object = idUMResponseMap.remove(responseKey);
            allLocks.remove(inMessageVO.getMessageId());
            if (object != null) {
                outMessageVO = MessageVOFactory.createReplyUserMessageVO(inMessageVO);
                outMessageVO.setPartInfo(object.getPartInfo());
                outMessageVO.setPartContent(object.getPartContents());
                outMessageVO.setProperty((Property[]) object.getProperties());
                outMessageVO.setReplyOutFlow(true);
                //setting service and action of the reply, also used to select the reply leg from the PMode
                outMessageVO.setService(object.getService());
                outMessageVO.setAction(object.getAction());
                // A non-empty message ID from the response replaces the ID set by
                // createReplyUserMessageVO.
                if (!StringUtil.isEmptyString(object.getMessageID())) {
                    outMessageVO.setMessageId(object.getMessageID());
                }
                // The reply leg is chosen by the response's service and action, not by the
                // request's.
                Leg replyUMleg = pmode.getReplyUMleg(object.getService(), object.getAction());
                inMsgContext.setProperty("PMODE_LEG", replyUMleg);
            }
            else {
            	idUMResponseMap.remove(responseKey);
                throw new EBMSException("EBMS:0004", EBMSLogger.FAC_INBOUND,
                        3057, new String[] { inMessageVO.getMessageId() });

            }

        } catch (VirtualObjectException e) {
            throw new EBMSException(e);
        } catch (InterruptedException e) {
            // the wait ended early: the request gives up its thread count and its lock
            admin.impl.decrementTwoWayPushPullThreadCount();
            allLocks.remove(inMessageVO.getMessageId());
            throw new EBMSException(e);
        } catch (PModeException e) {
            throw new EBMSException(e);
        }
        return outMessageVO;

    }

}
