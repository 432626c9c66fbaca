/*
 * Runs as a throttled task that reassembles one fragment group into a single user message. call
 * hands the group to join. join has mergeFragments read each fragment's stored content in number
 * order and feed it into a lazily created FragmentDataSource. getPayloadsAndEnvelope then parses
 * the merged bytes with MimeMessageParser into a FragmentMergeMetadataDTO and releases the data
 * source. join overwrites the DTO's identity fields from the group, and persistUserMessageInTN
 * saves the envelope and payloads as a BizDoc and invokes its processing rule.
 */
package com.zallador.estd.ebms.splitnjoin;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.message.payload.Payload;
import com.zallador.estd.ebms.throttlingFramework.Task;
import com.zallador.estd.ebms.throttlingFramework.TaskExecutionBaseResult;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.util.tspace.ReservationInputStream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.axiom.attachments.utils.IOUtils;

/**
 * 
 * performs the task of joining the fragments
 * 
 * 
 */
public class FragmentJoiner extends Task {


	private static final long serialVersionUID = 8024552013129649881L;

	/**
	 * Stays null until a non-empty fragment is read; if none is, getPayloadsAndEnvelope returns
	 * null and nothing is persisted.
	 */
	private FragmentDataSource dataSource;
	
	private final FragmentGroup fragmentGroup;

	public static Task getFragmentJoinerTask(FragmentGroup fragmentGroup) {
		return new FragmentJoiner(fragmentGroup);
	}

	public FragmentJoiner(FragmentGroup fragmentGroup) {
		this.fragmentGroup = fragmentGroup;
	}

	/**
	 * Merge fragments.
	 * 
	 * @param fg
	 *            the fg
	 * @return true, if successful
	 * @throws Exception
	 *             the exception
	 */
	private boolean mergeFragments(FragmentGroup fg) throws Exception {

		boolean merged = true;

		ConcurrentSkipListMap<Integer, FragmentEntry> fgEntries = null;

		try {

			if (fg != null
					&& (fgEntries = fg.getFgEntries()) != null) {

				byte[] fragment = null;

				// Looks entries up by the numbers 1 to size, so fragments must be numbered from 1
				// without gaps; with three entries it fetches 1, 2 and 3.
				for (int i = 1; i <= fgEntries.size(); i++) {

					FragmentEntry fEntry = fgEntries.get(i);
					// A fragment without content adds nothing, not the previous fragment again.
					fragment = null;
					// Content arrives either as a reservation stream, which is read fully and
					// closed, or as a byte array; any other type leaves fragment null, and the
					// fragment is skipped.
					Object content = TNUtil.getContentPart(
							fEntry.getBizDocID(),
							"Fragment");

					if (content instanceof ReservationInputStream) {
						ReservationInputStream reservationInputStream = (ReservationInputStream) content;
						fragment = IOUtils.getStreamAsByteArray(reservationInputStream);
						reservationInputStream.close();
					} else if (content instanceof byte[]) {
						fragment = (byte[]) content;
					}


					if (fragment != null && fragment.length > 0) {


						if (this.dataSource == null) {

							this.dataSource = new FragmentDataSource();
						}

						// The fragment number is used only in the data source's log entry when it
						// moves data to reservations.
						this.dataSource.addFragment(fragment, fg, fEntry.getFragmentNumber());
					}
				}
			}
		} catch (Throwable e) {

			throw e;
		}

		// True whenever the loop finishes; failures leave by the exception instead.
		return merged;
	}

	/**
	 * Gets the payloads and envelope.
	 * 
	 * @return the payloads and envelope
	 * @throws Exception
	 *             the exception
	 */
	private FragmentMergeMetadataDTO getPayloadsAndEnvelope() throws Exception {

		FragmentMergeMetadataDTO joinerDTO = null;
		MimeMessageParser mimeMessageParser = null;
		boolean large = false;
		if (dataSource != null) {

			// The input stream is taken and the large flag is read before cleanup, which nulls the
			// buffered stream and releases the reservations.
			mimeMessageParser = new MimeMessageParser(
					dataSource.getInputStream());

			large = dataSource.isLarge();

			dataSource.cleanup();

		}

		if (mimeMessageParser != null) {

			// large tells the parser whether the data source had switched to reservations for the
			// merged data.
			joinerDTO = mimeMessageParser.populateJoinerDTO(large);

			mimeMessageParser.cleanup();
			mimeMessageParser = null;
		}

		return joinerDTO;
	}

	/**
	 * Persist user message in tn.
	 * 
	 * @param joinerDTO
	 *            the joiner dto
	 * @throws Exception
	 *             the exception
	 */
	private void persistUserMessageInTN(FragmentMergeMetadataDTO joinerDTO) throws Exception {

		if (joinerDTO != null) {

			BizDocEnvelope bizDocEnvelope = null;

			byte[] envelopeBytes = joinerDTO.getEnvelopeBytes();
			List<Payload> payloads = joinerDTO.getPayloads();
			String sender = joinerDTO.getSender();
			String receiver = joinerDTO.getReceiver();
			String messageID = joinerDTO.getMessageID();
			String conversationID = joinerDTO.getConversationID();

			// Without envelope bytes, nothing is saved and no error is raised.
			if (envelopeBytes != null) {

				// Decoded as UTF-8, the charset that the stored envelope part declares.
				String envelopeAsXML = new String(envelopeBytes, StandardCharsets.UTF_8);
				BizDocEnvelope templateBizDoc = TNUtil.createBizDocEnv(
						envelopeAsXML,
						"UserMessage");

				templateBizDoc.setUserStatus("PROCESSED");
				templateBizDoc.setSenderId(sender);
				templateBizDoc.setReceiverId(receiver);
				templateBizDoc.setDocumentId(messageID);
				templateBizDoc.setConversationId(conversationID);

				// The cast needs the DTO to hold an ArrayList of payloads; any other List type
				// throws ClassCastException.
				bizDocEnvelope = TNUtil.saveBizDoc(envelopeBytes,
						(ArrayList<Payload>) payloads, templateBizDoc,
						"SOAP Envelope");

				TNUtil.invokeProcessingRule(bizDocEnvelope);

				bizDocEnvelope = null;
				joinerDTO = null;
			}
		}
	}

	
	/**
	 * Joins the fragments of the group and persists the merged user message.
	 */
	public Object join(FragmentGroup fg) throws EBMSException {
	
		boolean merged = false;

		try {

			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3061, new String[] {
					 fg.getGroupId(), fg.getSender(), fg.getReceiver() });

			merged = mergeFragments(fg);

			if (merged) {

				EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3075,
						new String[] { fg.getGroupId(), fg.getSender(),
								fg.getReceiver() });

				FragmentMergeMetadataDTO joinerDTO = getPayloadsAndEnvelope();

				EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3076,
						new String[] { fg.getGroupId(), fg.getSender(),
								fg.getReceiver() });

				if (joinerDTO != null) {

					// The merged message takes the group id as its message id, overriding any
					// value the parser set.
					joinerDTO.setMessageID(fg
							.getGroupId());
					joinerDTO.setSender(fg.getSender());
					joinerDTO.setReceiver(fg.getReceiver());
					joinerDTO.setConversationID(fg
							.getConversationID());

					persistUserMessageInTN(joinerDTO);

					EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3077,
							new String[] { fg.getGroupId(),
									fg.getSender(), fg.getReceiver() });

					joinerDTO = null;
				}
			}

			// Logged whether or not a DTO was produced and saved.
			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3068,
					new String[] { fg.getGroupId(), fg.getSender(), fg.getReceiver() });

		} catch (Exception exception) {

			// Any exception is logged with the group's identity and rethrown wrapped in
			// EBMSException.
			EBMSLogger.logError(EBMSLogger.FAC_GENERAL, 3065,
					new String[] { fg.getGroupId(), fg.getSender(), fg.getReceiver(), exception.getMessage() });

			throw new EBMSException(exception);
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.zallador.estd.ebms.throttlingFramework.Task#call()
	 */
	public TaskExecutionBaseResult call() throws Exception {
		// The task result is always null; the work is done as a side effect of join.
		join(fragmentGroup );
		return null;
	}

}
