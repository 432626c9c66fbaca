package com.zallador.estd.ebms.util.retry;

import com.zallador.estd.ebms.caching.CacheManager;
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
import com.zallador.estd.ebms.vo.messaging.PartInfo;
import com.zallador.estd.ebms.vo.messaging.SignalMessageVO;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;

/**
 * 
 * Performs a single retry of a cached message. Used by the retry mechanism.
 * 
 */
public class EBMSRetryEngine {

	RAContainer container = null;

	private BizDocEnvelope bizdoc = null;
	private MessageVO messageVO = null;
	private SOAPEnvelope soapEnvelope = null;

	/**
	 * 
	 * Default constructor to receive the unique msgId. With this, we can retrieve the cached object
	 * from the CacheManager
	 * 
	 * @param msgID
	 *            (String) The unique msgId
	 * @throws EBMSException
	 */
	public EBMSRetryEngine(String msgID) throws EBMSException {

		// The container must already be cached under msgID. Its bizdoc id drives both loads below.
		container = (RAContainer) CacheManager.getInstance().get(msgID);

		bizdoc = retrieveBizDoc();
		// Both loads run before the container is touched. If retrieveUMfromDB throws, the retry is
		// neither counted nor marked in use. It also sets soapEnvelope for fragments, which
		// trigger needs.
		messageVO = retrieveUMfromDB();

		// MUST SET AS SOON AS THIS IS RETRIEVED
		container.setInUse(true);

		// NOTE : WE HAVE DONE NOTHING TO VET THE RETRY AS YET
		container.incrementRetriesMade();
		// The incremented count is written back so that a later engine for the same msgID reads
		// it. Counting happens here, before isRetryValid, so an attempt that is later rejected
		// still counts. Example: with the default -1 and retriesConfigured 3, successive engines
		// see 0, 1, 2 and 3. The fourth is treated as exhausted, giving three resends.
		container.updateThyselfInCache();

	}

	/** returns the bizdoc being retried */
	public BizDocEnvelope getBizdoc() {
		return bizdoc;
	}

	/** returns the MessageVO being retried */
	public MessageVO getUserMessageVO() {
		return messageVO;
	}

	/**
	 * 
	 * Does a few checks on the validity of a retry.
	 * <p>
	 * If the retries are exhausted, the bizdoc is marked "ATTEMPTS_EXHAUSTED" and an error signal is
	 * sent. Otherwise, if this document has a status which is one of "SEND_ERROR",
	 * "WAIT_FOR_RECEIPT", "SUBMITTED", "ERROR_RECEIVED" or starts with "RETRYING", it is eligible
	 * for retry.
	 * 
	 * @return (boolean) true if the retry is valid, else false
	 */
	public boolean isRetryValid() {


		String userStatus = bizdoc.getUserStatus();

		//check whether retriesMade has reached retriesConfigured
		boolean retriesExhausted =
				(container.getRetriesMade() == container.getRetriesConfigured());

		if (retriesExhausted) {

			// Set the status to exhausted and close the bizdoc
			bizdoc.setUserStatus("ATTEMPTS_EXHAUSTED");
			// The status is persisted before the signal is sent.
			TNUtil.updateBizDoc(bizdoc);

			// Allow the container to be flushed by releasing the lock
			container.setInUse(false);

			// Create a NACK signal and send it.
			createAndSendErrorSignal();

			// Returning false makes trigger cancel the scheduled task. inUse was released above,
			// so that cancel also removes the container from the cache.
			return false;

		} else if (userStatus.equals("SEND_ERROR") || userStatus.equals("WAIT_FOR_RECEIPT")
				|| userStatus.equals("SUBMITTED") || userStatus.equals("ERROR_RECEIVED")
				|| userStatus.startsWith("RETRYING")) {

			// The container stays marked in use on this path, so flushContainerFromCache leaves it
			// in the cache.
			return true;

		} else {

			// Allow the container to be flushed by releasing the lock
			container.setInUse(false);

			// Any other status stops retrying the same way as exhaustion, but without an error
			// signal.
			return false;
		}
	}

	/**
	 * 
	 * After the last retry attempt has failed, creates a MissingReceipt error signal and sends it.
	 * If it could not be sent, the signal is persisted, its processing rule is invoked and it is
	 * related to the original message.
	 * 
	 */
	private void createAndSendErrorSignal() {

		SignalMessageVO signalMessageVO = null;
		Client client = null;

		try {

			// Instantiate a VO representing this MissingReceipt errorCode
			signalMessageVO = MessageVOFactory.createMissingReceiptErrorMessageVO(messageVO);

			signalMessageVO.setReplyOutFlow(true);

			// We request a reply to the callback always
			signalMessageVO.setReplyAsCallback(true);
			signalMessageVO.setFromPartyInternalId(messageVO.getFromPartyInternalId());
			signalMessageVO.setToPartyInternalId(messageVO.getToPartyInternalId());

			// Get an instance of the request client
			client = Client.createRequestClient(signalMessageVO);
			client.setSenderError(true);
			client.setSoapAction(container.getSoapAction());

			boolean sent = client.send();

			// A signal that cannot be sent is kept instead. The Messaging header is added to the
			// client's envelope, the envelope is persisted as a bizdoc, its processing rule runs,
			// and it is related to the original message as "Error".
			if (!sent) {

				SOAPEnvelope envelope = client.getOutMsgCtx().getEnvelope();

				Messaging header = PackagingFactory.createMessagingElement(signalMessageVO);
				header.addToHeader(envelope);

				BizDocEnvelope errorMessageBizDoc = signalMessageVO.persist(envelope, null, null);
				TNUtil.invokeProcessingRule(errorMessageBizDoc);

				if (errorMessageBizDoc != null && messageVO.getMessageBizDoc() != null) {

					TNUtil.relateDocuments(signalMessageVO.getMessageBizDoc(),
							messageVO.getMessageBizDoc(), "Error");
				}
			}

		} catch (VirtualObjectException e1) {


			// Only these two exception types are caught and logged with the original message id.
			// Any other exception propagates out of isRetryValid.
			EBMSLogger.logError(EBMSLogger.FAC_OUTBOUND,
					3026, new String[] {
							messageVO.getMessageId(), e1.getMessage()});

		} catch (EBMSException eb) {


			EBMSLogger.logError(EBMSLogger.FAC_OUTBOUND,
					3026, new String[] {
							messageVO.getMessageId(), eb.getMessage()});

		}
	}

	/**
	 * 
	 * This method is used to trigger the retry after it has been validated.
	 * <p>
	 * If the retry is valid, the message is resent through the sendRequestInRetry method of the
	 * request client. Otherwise the scheduled retry task is cancelled.
	 * 
	 * @throws EBMSException
	 */
	public void trigger() throws EBMSException {


		if (isRetryValid()) {

			// Logs the count left after this send. With 3 configured and 1 made,
			// getRetriesRemaining() is 2 and the log shows 1.
			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL,
					1014, new String[] {container.getMsgID(),
							Integer.toString(container.getRetriesRemaining() - 1)});

			// Mark the message as an outgoing request
			messageVO.setRequestOutFlow(true);

			try {

				Client client = Client.createRequestClient(messageVO);

				client.setSoapAction(container.getSoapAction());

				// Resend the stored envelope of a message fragment
				if (soapEnvelope != null) {
					// Fragments are resent from the stored envelope, which replaces the client's
					// own. soapEnvelope is set only for "ebMS 3.0 Message Fragment" bizdocs.
					client.getOutMsgCtx().setEnvelope(soapEnvelope);
				}

				client.sendRequestInRetry(container.getMsgID());

			} catch (EBMSException ebmsEx) {

				// Send failures are logged, not rethrown.
				EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL,
						1021, new String[] {ebmsEx.getMessage()});

			} catch (AxisFault e) {

				EBMSLogger.logWarning("There was an error when the retry was triggered. Detailed Message"
						+ e.getMessage());

			}

		} else {

			// Runs after isRetryValid released inUse, so the flush inside killScheduledTask
			// removes the container.
			killScheduledTask(container);
			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL,
					1015, new String[] {container.getMsgID()});
		}
	}

	private BizDocEnvelope retrieveBizDoc() {

		try {

			// Also assigns the field. On any failure it logs and returns null instead of throwing.
			bizdoc = TNUtil.getBizDocWithInternalId(container.getBizDocID(), false);

		} catch (Exception e) {

			EBMSLogger.logWarning("There was an error while retrieving the bizdoc from TN. Detailed error "
					+ e.getMessage());
		}

		return bizdoc;
	}

	private MessageVO retrieveUMfromDB() throws EBMSException {

		MessageVO messageVO = null;

		try {

			String bizDocId = container.getBizDocID();

			if (!StringUtil.isEmptyString(bizDocId)) {

				// Get the bizDocument in which the UM is stored in DB
				BizDocEnvelope bizDoc = TNUtil.getBizDocWithInternalId(bizDocId, true);

				// Hydrate a MessageVO object from the doc in DB
				messageVO = MessageVOFactory.createMessageVO(bizDoc);

				// Sets the ref to MessageVO
				messageVO.initializeRefToMessageVO();

				// Only fragment bizdocs load a stored SOAP envelope. For other types soapEnvelope
				// stays null.
				if (bizDoc.getDocType().getName().equalsIgnoreCase("ebMS 3.0 Message Fragment")) {


					String s = TNUtil.getContentPartAsString(bizDoc,
							"SOAP Envelope");

					// Get a SOAP envelope from the bizDoc for later sending
					soapEnvelope = MessageUtil.getSOAPEnvelope(s);

				}

				// Load all partInfo in the UserMessage, if available locally
				PartInfo[] partInfo = messageVO.getPartInfo();

				// Load up the content of every part that is available
				List<Object> partContent = new ArrayList<Object>();

				// Parts without locally stored content are skipped, so partContent can be shorter
				// than partInfo and their indexes need not match.
				for (int i = 0; i < partInfo.length; i++) {

					// Get the inputStream of the business content for every partInfo element
					InputStream contentPart =
							TNUtil.getContentPartAsStream(bizDocId, partInfo[i].getId());

					if (contentPart != null) {
						partContent.add(contentPart);
					}
				}

				messageVO.setPartContent(partContent.toArray());
			}

			return messageVO;

		} catch (Exception e) {

			// Any failure, including a missing container or bizdoc, is wrapped as an
			// EBMSException.
			throw new EBMSException(e);
		}
	}

	/**
	 * 
	 * Removes the container from the cache. Only runs if the container is not in use.
	 * 
	 * @param container
	 *            (RAContainer) the container to be flushed
	 * 
	 * @return (boolean) true if the container was flushed, else false
	 */
	public static boolean flushContainerFromCache(RAContainer container) {


		// inUse acts as the lock: a container marked in use is never removed here.
		if (!container.isInUse()) {
			CacheManager.getInstance().remove(container.getMsgID());
			return true;
		}

		return false;
	}

	/**
	 * 
	 * Cancels the scheduled retry task of the container through pub.scheduler:cancelTask and then
	 * flushes the container from the cache if it is not in use. Errors while cancelling are logged
	 * and not rethrown.
	 * 
	 * @param container
	 *            (RAContainer) the container whose task is to be cancelled
	 * 
	 * @return (String) The result of the cancelling of the scheduled task.
	 */
	public static String killScheduledTask(RAContainer container) {


		IData input = IDataFactory.create();
		String taskID = container.getSchedulerID();

		// "false" is returned when the cancel call fails. The error is logged and not rethrown.
		String taskCancelled = "false";

		ValuesEmulator.put(input, "taskID", taskID);

		try {

			Service.doInvoke("pub.scheduler", "cancelTask", input);

			taskCancelled = ValuesEmulator.getString(input, "taskCancelled");

			EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND,
					3006, new String[] {taskID,
							container.getMsgID()});

		} catch (Exception e) {

			EBMSLogger.logError(EBMSLogger.FAC_OUTBOUND,
					3007, new String[] {taskID,
							e.getMessage()});

			taskCancelled = "false";

			// Not rethrowing here; the caller handles the outcome
		}

		// Flushing is attempted whether or not cancelling succeeded, and it removes the container
		// only if inUse is false.
		flushContainerFromCache(container);

		return taskCancelled;
	}
}
