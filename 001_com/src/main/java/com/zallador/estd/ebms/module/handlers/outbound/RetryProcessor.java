/*
 * Outbound handler that sets up reception-awareness retries for pushed messages. On a first send
 * whose leg has retry enabled, it builds an RAContainer, caches it, and schedules a repeating
 * server task that runs the retry service for the message ID at the configured period. On a resend
 * flagged by the IsRetryAttempt property, it instead sets the biz doc user status to RETRYING and
 * releases the cached container. Every path returns CONTINUE, so parse or scheduling failures are
 * only logged and never stop the message.
 */
package com.zallador.estd.ebms.module.handlers.outbound;

import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.retry.RAContainer;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.zallador.estd.ebms.vo.pmode.ReceptionAwareness;
import com.zallador.estd.ebms.vo.pmode.Retry;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.Calendar;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.handlers.AbstractHandler;

public class RetryProcessor extends AbstractHandler {
	
	/**
	 * Set at the start of each invoke and read by the private helpers below, so they see the
	 * context of the current call. The one handler instance serves every message, so invoke runs
	 * one call at a time.
	 */
	private MessageContext msgContext = null;
	
    public synchronized InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
		
    	// Skipped messages return before anything is logged or the shared field is touched.
    	if(MessageContextUtil.skipAS4Handlers(msgContext)){
    	   return InvocationResponse.CONTINUE;
    	}

    	EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND,1000, MessageContextUtil.logPrefix(msgContext, getName()));
    	
		// Must come before isRetryAttempt, isRetrySet and initContainer, which read this field
		// rather than a parameter.
		this.msgContext = msgContext;
		
		RAContainer container = null;
		if (isRetryAttempt()) {
			String bizDocId = null;
			// A resend carries the cache key of the container built on the first send. Its retry
			// count goes into the user status, so after two retries the status reads RETRYING:2.
			container = (RAContainer)CacheManager.getInstance().get(msgContext.getProperty("RACONTAINER_ID"));
			bizDocId = container.getBizDocID();

            try {
                TNUtil.updateBizDocUserStatus(bizDocId, "RETRYING:"+container.getRetriesMade());

            }
            catch (Exception e) {
                // A failed status update is only logged, and the resend still continues.
                EBMSLogger.logWarning("Error while updating the TN bizDocStatus to RETRYING" + e.getMessage());
            }

			// Clears the in-use flag that initContainer set when the container was created.
			container.setInUse(false);
			return InvocationResponse.CONTINUE;
		}
		
		// Returns the Retry only when every condition in isRetrySet holds; otherwise the message
		// goes out with no retry scheduled.
		Retry retryVO = isRetrySet();
		if (retryVO != null) {
			try {
				container = initContainer(retryVO);
				if (container != null) {	
				  processRequest(retryVO, container);
				}
			}
			catch (EBMSException e) {
				// Bad retry parameters or a scheduling failure end up here, and the message is
				// still sent without retries.
				EBMSLogger.logWarning(EBMSLogger.FAC_OUTBOUND, 3003, e.getMessage());
			}
			return InvocationResponse.CONTINUE;
		}

		return InvocationResponse.CONTINUE;
	}
	
	private void processRequest(Retry retryVO, RAContainer container) throws EBMSException {
		String taskID = createSchedularTask(retryVO, container.getMsgID());
		cacheIntoRAContainer(taskID, container);
	}
	
	/**
	 * Returns null when no retry parameters are set. A non-numeric maxRetries, for example
	 * "three", is wrapped in an EBMSException.
	 */
	private RAContainer initContainer(Retry retryVO) throws EBMSException {
		RAContainer container = null;
		if (retryVO != null && retryVO.getRetryParameters() != null) {
			MessageVO messageVO = (MessageVO)msgContext.getProperty("MESSAGE_VO");
			container = new RAContainer();
			container.setInUse(true);
			container.setMsgID(messageVO.getMessageId());
			container.setBizDocID(messageVO.getMessageBizDoc().getInternalId());
			container.setSoapAction(msgContext.getSoapAction());
			
			try {
				int retriesConfigured = Integer.parseInt(retryVO.getRetryParameters().getMaxRetries());
				container.setRetriesConfigured(retriesConfigured);				
				container.updateThyselfInCache();
				EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND,1006, new String[]{container.getMsgID(), String.valueOf(container.getRetriesConfigured()),retryVO.getRetryParameters().getPeriod()});
			}
			catch(NumberFormatException nfe) {
				throw new EBMSException(nfe);
			}
		}

		return container;
	}
	
	
	
	/**
	 * The period is in seconds. A period of "30" at 10:00:00 gives startTime 10:00:30 and interval
	 * "30". Without parameters the delay stays 0, so the task starts now.
	 */
	private IData createSchedularInput(Retry retryVO, String messageID) throws EBMSException {
		int timeBtwRetries = 0;
		
		try {
			if (retryVO != null && retryVO.getRetryParameters() != null) {
				timeBtwRetries = Integer.parseInt(retryVO.getRetryParameters().getPeriod());
			}
		}
		catch(NumberFormatException nfe) {
			throw new EBMSException(nfe);
		}
		
		long curTime = Calendar.getInstance().getTimeInMillis();
		long startTime = curTime + timeBtwRetries*1000;
		
		// Date and time are formatted separately, both in the default time zone, because the
		// scheduler takes them as two inputs.
		String startDate = new java.text.SimpleDateFormat("yyyy/MM/dd").format(startTime);
		String startTimeStamp = new java.text.SimpleDateFormat("HH:mm:ss").format(startTime);
		
		IData pipeline = IDataFactory.create();
		IData svcInput = IDataFactory.create();
		ValuesEmulator.put(svcInput, "msgID", messageID);
		ValuesEmulator.put(pipeline, "service", "wm.ip.estd.as4.admin:retryTask");
		ValuesEmulator.put(pipeline, "runAsUser", "Administrator");
		ValuesEmulator.put(pipeline, "inputs", svcInput);
		ValuesEmulator.put(pipeline, "startTime", startTimeStamp);
		ValuesEmulator.put(pipeline, "startDate", startDate);
		ValuesEmulator.put(pipeline, "interval", Integer.valueOf(timeBtwRetries).toString());
		
		return pipeline;
	}
	
	/**
	 * The scheduler writes the new task ID back into the same pipeline, which is why it is read
	 * after the call. Any failure is wrapped with code 3005.
	 */
	private String createSchedularTask(Retry retryVO, String messageID) throws EBMSException {
		IData pipeline = createSchedularInput(retryVO, messageID);
		
		String scheduledTaskID = null;
		
		try {
			Service.doInvoke("pub.scheduler","addRepeatingTask", pipeline);
			scheduledTaskID = ValuesEmulator.getString(pipeline, "taskID");
		}
		catch(Exception e) {
			throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 3005, new String[]{e.getMessage()}, e);
		}

		return scheduledTaskID;
	}
	
	
    /**
     * All of these must hold: the message type allows retry, the MEP binding contains "Push", and
     * both reception awareness and retry are present and enabled.
     */
    private Retry isRetrySet() {
    	PMode pmode = (PMode)msgContext.getProperty("PMODE");
    	Leg currentLeg = (Leg)msgContext.getProperty("PMODE_LEG");
		MessageVO messageVO = (MessageVO)msgContext.getProperty("MESSAGE_VO");
		
		boolean isValidMsgType = messageVO.isRetryValid();
		boolean isPushMEP = pmode.getMepBinding().contains("Push");
		ReceptionAwareness receptionAwarenessVO = currentLeg.getReceptionAwareness();
		Retry retryVO = null;
		if (receptionAwarenessVO != null) {
			retryVO = receptionAwarenessVO.getRetry();
		}
		if (receptionAwarenessVO != null && retryVO != null &&
				receptionAwarenessVO.isEnabled() && retryVO.isEnabled() &&
				isValidMsgType && isPushMEP ) {
			return retryVO;
		}

		return null;
	
	}
	
	/**
	 * Only the exact string "true" counts as a retry; an absent value or any other value means a
	 * first send.
	 */
	private boolean isRetryAttempt() {
		
		String isRetry = (String)msgContext.getProperty("IsRetryAttempt");
	
		if (isRetry != null) {
			if (isRetry.equals("true")) {
				return true;
			}
			else {
				return false;
			}
		}
		return false;
	}	
	
	/**
	 * Adds the scheduler task ID to the container, then stores it under the message ID key.
	 */
	private void cacheIntoRAContainer(String scheduledTaskID, RAContainer container) {
		container.setSchedulerID(scheduledTaskID);
		CacheManager.getInstance().put(container.getMsgID(), container);
	}	
}
