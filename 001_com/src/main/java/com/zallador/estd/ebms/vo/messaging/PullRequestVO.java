package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.EBMSConfig;
import com.zallador.estd.ebms.util.MPCManager;
import com.zallador.estd.ebms.util.MessageConstants;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.security.SecurityUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;
import com.zallador.estd.ebms.vo.pmode.Authorization;
import com.zallador.estd.ebms.vo.pmode.ComplexSelectionItems;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.zallador.estd.ebms.vo.pmode.SelectionItem;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.context.MessageContext;
import org.apache.rampart.util.Axis2Util;
import org.apache.ws.security.WSSecurityException;
import org.w3c.dom.Document;

/**
 * Handles a pull request signal on one MPC. On the server side it picks a queued bizDoc from that
 * MPC, filtered by any selection items, and returns it as the reply.
 */
public class PullRequestVO implements VirtualObject {

	private static final long serialVersionUID = -3913806601393192826L;
	private String mpc;
	private String pmodeId;
	private transient SOAPEnvelope soapEnvelope;
	private SelectionItem[] simpleSelectionItems;
	private ComplexSelectionItems[] complexSelectionItems;


	public SOAPEnvelope getSoapEnvelope() {
		return soapEnvelope;
	}


	/**
	 * Only the mpc attribute is read here. The selection items stay null until
	 * initializeSelectionItems is called.
	 */
	public PullRequestVO(OMElement ebPullRequest) {
		mpc = MessageUtil.getAttributeValue(ebPullRequest, "mpc");
	}


	/**
	 * Children whose local name is in neither selection list are ignored. Document order is kept
	 * within each list.
	 */
	public void initializeSelectionItems(OMElement ebPullRequest) {

		Iterator<?> selectionChildrenIterator = ebPullRequest.getChildren();
		List<OMElement> simpleSelectionlist = new ArrayList<OMElement>();
		List<OMElement> complexSelectionlist = new ArrayList<OMElement>();

		while (selectionChildrenIterator.hasNext()) {

			OMElement child = (OMElement) selectionChildrenIterator.next();

			if (MessageConstants.simpleSelectionIdList.contains(child.getLocalName())) {
				simpleSelectionlist.add(child);
			} else if (MessageConstants.complexSelectionIdList.contains(child.getLocalName())) {
				complexSelectionlist.add(child);
			}
		}

		simpleSelectionItems = MessageVOUtil.getSelectionItems(simpleSelectionlist);
		complexSelectionItems = MessageVOUtil.getComplexSelectionItems(complexSelectionlist);
	}


	public PullRequestVO() {
		super();
	}


	public String getMpc() {
		return mpc;
	}


	public void setMpc(String mpc) {
		this.mpc = mpc;
	}


	/**
	 * @return the pmodeId
	 */
	public String getPmodeId() {
		return pmodeId;
	}


	/**
	 * @param pmodeId
	 *            the pmodeId to set
	 */
	public void setPmodeId(String pmodeId) {
		this.pmodeId = pmodeId;
	}


	@Override
	public boolean errorOccured(String fieldName, Object actualValue, Exception e)
			throws VirtualObjectException {
		return false;
	}


	@Override
	public void init() throws VirtualObjectException {
	}


	@Override
	public boolean variableChanged(String variableName, Object originalValue, Object value)
			throws VirtualObjectException {
		return true;
	}


	/**
	 * On the client side this returns null. On the server side it returns the selected message, or
	 * an empty-partition error signal when nothing matched. Any failure is wrapped in
	 * EBMSException.
	 */
	public MessageVO process(MessageContext inMsgContext) throws EBMSException {
		// no processing required at the client side.
		try {
			if (!inMsgContext.isServerSide())
				return null;

			// at the server side get bizDoc ID from the MPC and get the last Message
			// availabe on that MPC and return the get the pmode ID from the Message and
			// return the mesage using the same pmode.
			String bizDocId = getBizDocIDFromMPC(simpleSelectionItems, complexSelectionItems);
			MessageVO messageVO = null;
			if (!StringUtil.isEmptyString(bizDocId)) {
				BizDocEnvelope bizDoc = TNUtil.getBizDocWithInternalId(bizDocId, true);
				messageVO = MessageVOFactory.createMessageVO(bizDoc);
				messageVO.initializeRefToMessageVO();

				BizDocType t = bizDoc.getDocType();

				// For fragments, the envelope kept on this object is replaced by the stored "SOAP
				// Envelope" part. The type name is compared ignoring case.
				if (t.getName().equalsIgnoreCase("ebMS 3.0 Message Fragment")) {
					String s = TNUtil.getContentPartAsString(bizDoc,
							"SOAP Envelope");
					this.soapEnvelope = MessageUtil.getSOAPEnvelope(s);
				}

				PartInfo[] partInfo = messageVO.getPartInfo();
				List<Object> partContent = new ArrayList<Object>();
				for (int i = 0; i < partInfo.length; i++) {
					InputStream contentPart = TNUtil.getContentPartAsStream(bizDocId,
							partInfo[i].getId());
					// Parts with no stream are skipped, so partContent can be shorter than
					// partInfo.
					if (contentPart != null) {
						partContent.add(contentPart);
					}
				}
				messageVO.setPartContent(partContent.toArray());
				PMode pmode = messageVO.getPMode();
				messageVO.setReplyOutFlow(true);

				// PMODE and PMODE_LEG are left on the context for the rest of the reply flow.
				inMsgContext.setProperty("PMODE", pmode);
				inMsgContext.setProperty("PMODE_LEG", messageVO.getLeg(pmode));

				return messageVO;
			} else {
				// The error signal is built from the pull signal stored under MESSAGE_VO on the
				// same context.
				EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1012, new String[] { mpc });

				SignalMessageVO pullSignalVO = (SignalMessageVO) inMsgContext
						.getProperty("MESSAGE_VO");

				return MessageVOFactory
						.createEmptyPartitionErrorMessageVO(pullSignalVO);
			}
		} catch (Exception e) {
			throw new EBMSException(e);
		}
	}


	/**
	 * Non-matching entries are never removed; only the first fully matching bizDoc leaves the
	 * queue. As a side effect, soapEnvelope is set to the last envelope examined, even when null
	 * is returned.
	 */
	private String getBizDocIDFromMPC(SelectionItem[] simpleSelectionItems,
			ComplexSelectionItems[] complexSelectionItems) {
		/*
		 * If there are no Selection Items, Get bizDocID From queue as normal
		 */
		if ((simpleSelectionItems == null || simpleSelectionItems.length == 0)
				&& (complexSelectionItems == null || complexSelectionItems.length == 0)) {
			return getBizDocIDFromMPC();
		}

		/*
		 * If there are Selection Items, then look at each element in queue one by one until you
		 * either find a matching bizDoc, or you have gone through all items in queue
		 */
		ConcurrentLinkedQueue<String> queue = MPCManager.getInstance().getQueueFromMPC(mpc);
		// The iterator of a ConcurrentLinkedQueue is weakly consistent. It never throws
		// ConcurrentModificationException, and it may or may not see entries added or removed by
		// other threads during the scan.
		Iterator<String> iterator = queue.iterator();

		while (iterator.hasNext()) {
			String bizDocId = iterator.next();
			try {
				BizDocEnvelope bizDoc = TNUtil.getBizDocWithInternalId(bizDocId, true);
				String soapEnvelopeStr = TNUtil.getContentPartAsString(bizDoc,
						"SOAP Envelope");
				if ((soapEnvelopeStr == null) || (soapEnvelopeStr.isEmpty())) {
					/*
					 * If there is a problem getting SOAP Envelope for this bizDoc, the entry will
					 * be left in queue, and be attempted each time this method is called. However,
					 * method will proceed onto subsequent queue item if an exception is thrown.
					 */
					continue;
				}
				this.soapEnvelope = MessageUtil.getSOAPEnvelope(soapEnvelopeStr);
				// This starts true so that, with no simple items, the complex items alone decide
				// the match.
				boolean simpleMatchFound = true;

				/*
				 * If there were simple selection items in the pull request, then compare contents
				 * 
				 * If a match was found and no complex selection items present, then you have found
				 * the matching document and can remove it from the queue and return the bizDoc
				 */
				if ((simpleSelectionItems != null) && (simpleSelectionItems.length > 0)) {
					simpleMatchFound = matchFoundInSimpleSelectionItem(simpleSelectionItems);
					if (simpleMatchFound) {
						if ((complexSelectionItems == null || complexSelectionItems.length == 0)
								&& removeFromQueue(queue, bizDocId)) {
							return bizDocId;
						}
					}
				}


				/*
				 * If there were complex items in the pull request, then compare contents and return
				 * document only if a match for all items were found
				 */
				boolean complexMatchFound = false;
				if (simpleMatchFound) {
					// Reaching here means complexSelectionItems is non-empty. Either the simple
					// items matched but complex items exist, or there were no simple items and the
					// early exit required complex ones.
					complexMatchFound = matchFoundInComplexSelectionItem(complexSelectionItems);
					// if this bizDoc matched, then remove it from the queue and return it, unless
					// another pull took it first
					if (complexMatchFound && removeFromQueue(queue, bizDocId)) {
						return bizDocId;
					}
				}
			} catch (Exception e) {
				// If a Retrieval problem with this bizDoc, then log warning
				EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL, 1023, new String[] {
						bizDocId, mpc });
			}
		}
		// If completed iterating through list with no fully matched documents, return null value
		return null;
	}


	/**
	 * Removed the specified bizDocID entry from the concurrent queue, and caches it again.
	 * 
	 * @param queue The queue where a match was found.
	 * @param bizDocId The specific BizDoc ID to be removed from the concurrent queue and cache
	 *            entry.
	 * @return false when the entry was no longer in the queue, taken by a concurrent pull
	 */
	private boolean removeFromQueue(ConcurrentLinkedQueue<String> queue, String bizDocId) {
		// remove drops one occurrence; the queue is then stored again in the cache under the mpc
		// key.
		boolean removed = queue.remove(bizDocId);
		CacheManager.getInstance().put(mpc, queue);
		return removed;
	}


	private boolean matchFoundInSimpleSelectionItem(SelectionItem[] simpleSelectionItems) {
		return validateElements(simpleSelectionItems, soapEnvelope);
	}


	/**
	 * Every complex item must match. The children and attributes of each item are checked under
	 * its first matching grandchild of the envelope.
	 */
	private boolean matchFoundInComplexSelectionItem(ComplexSelectionItems[] complexSelectionItems) {
		boolean matchFound = false;

		for (ComplexSelectionItems item : complexSelectionItems) {

			OMElement parent = MessageUtil.getFirstGrandChildWithName(this.soapEnvelope,
					item.getElement());
			if (parent != null) {
				SelectionItem[] children = item.getChildItems();
				matchFound = validateElements(children, parent);

				if (matchFound == false)
					break;

				matchFound = validateAttributes(item.getAttributeList(), parent);

				if (matchFound == false)
					break;
			} else {
				// if element does not exist, then cannot be matched
				matchFound = false;
				break;
			}
		}
		return matchFound;
	}


	/**
	 * Every item must match its element text, ignoring case, and its attributes. An empty array
	 * returns false.
	 */
	private boolean validateElements(SelectionItem[] simpleSelectionItems, OMElement envelope) {
		boolean matchFound = false;

		for (SelectionItem item : simpleSelectionItems) {
			List<OMElement> children = MessageUtil.getGrandChildrenNameNS(envelope,
					item.getElement(), "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
			// If the item's element occurs more than once in the ebMS core namespace, the items
			// naming that element are matched by handleDupCase against its occurrences.
			if (children.size() > 1) {
				matchFound = handleDupCase(simpleSelectionItems, children, envelope);
				if (matchFound == false)
					break;
				continue;
			}

			OMElement child = MessageUtil.getFirstGrandChildWithName(envelope, item.getElement());
			if (child != null && (child.getText().equalsIgnoreCase(item.getElementvalue()))) {
				matchFound = true;
			} else {
				matchFound = false;
				break;
			}

			// This attribute result replaces the text match, so both must hold for the item to
			// count.
			matchFound = validateAttributes(item.getAttributeList(), child);

			if (matchFound == false)
				break;
		}

		return matchFound;
	}


	/**
	 * The items naming the repeated element are paired with its occurrences by position; items
	 * naming other elements are skipped. For example, with items [A="1", B="x", A="2"], the first
	 * A item is compared with the first A and the second with the second. children must hold at
	 * least as many entries as there are such items, or get throws IndexOutOfBoundsException,
	 * which the queue scan catches and logs.
	 */
	private boolean handleDupCase(SelectionItem[] simpleSelectionItems, List<OMElement> children,
			OMElement root) {
		boolean matchFound = false;

		int index = 0;
		for (SelectionItem item : simpleSelectionItems) {
			if (!children.get(0).getLocalName().equals(item.getElement()))
				continue;
			OMElement child = children.get(index++);
			if (child != null && (child.getText().equalsIgnoreCase(item.getElementvalue()))) {
				matchFound = true;
			} else {
				matchFound = false;
				break;
			}

			matchFound = validateAttributes(item.getAttributeList(), child);

			if (matchFound == false)
				break;
		}
		return matchFound;
	}


	/**
	 * Checks that the element carries the same number of attributes as the selection item and
	 * that its attributes match the expected names and values.
	 */
	private boolean validateAttributes(SelectionItem[] attributes, OMElement item) {
		boolean matchFound = false;

		Iterator<?> iterator = item.getAllAttributes();

		// The element must carry exactly as many attributes as expected. For example, 2 expected
		// against 3 present returns false without comparing any values.
		if (attributes.length == 0 && (iterator.hasNext() == false)) {
			matchFound = true;
		} else if ((attributes.length == 0 && iterator.hasNext())
				|| (attributes.length > 0 && iterator.hasNext() == false)) {
			matchFound = false;
		} else {
			int counter = 0;
			while (iterator.hasNext()) {
				iterator.next();
				counter++;
			}
			if (counter == attributes.length) {
				// A fresh iterator is needed because counting used up the first one.
				iterator = item.getAllAttributes();
				matchFound = checkForMatchingItem(matchFound, attributes, iterator);
			} else {
				matchFound = false;
			}
		}
		return matchFound;
	}


	/**
	 * Compares each document attribute with the expected attributes by name and value.
	 */
	private boolean checkForMatchingItem(boolean matchFound, SelectionItem[] attributes,
			Iterator<?> iterator) {
		while (iterator.hasNext()) {
			OMAttribute docAttribute = (OMAttribute) iterator.next();
			String attType = docAttribute.getLocalName();
			String attValue = docAttribute.getAttributeValue();
			for (int i = 0; i < attributes.length; i++) {
				if (attributes[i].getElement().equalsIgnoreCase(attType)) {
					if (attributes[i].getElementvalue().equalsIgnoreCase(attValue)) {
						matchFound = true;
						break;
					} else {
						matchFound = false;
					}
				} else {
					matchFound = false;
				}
			}
			// every attribute of the element must match, so one mismatch decides
			if (matchFound == false)
				break;
		}
		return matchFound;
	}


	/**
	 * Takes entries from the MPC until one can be retrieved, logging and skipping those that fail.
	 * It returns null once the MPC yields null.
	 */
	private String getBizDocIDFromMPC() {

		String bizDocId = MPCManager.getInstance().getFromMPC(mpc);
		while (bizDocId != null) {
			try {
				BizDocEnvelope bizDoc = TNUtil.getBizDocWithInternalId(bizDocId, false);
				// The id returned is the bizDoc's own internal id, not the queued string.
				bizDocId = bizDoc.getInternalId();
				EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1024, new String[] {
						bizDocId, mpc });
				break;
			} catch (Exception e) {
				/*
				 * If a Retrieval problem with this bizDoc, then log warning and get next item
				 * from queue
				 */
				EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL, 1023, new String[] {
						bizDocId, mpc });
				bizDocId = MPCManager.getInstance().getFromMPC(mpc);
			}
		}

		return bizDocId;
	}


	public PMode getPMode() throws PModeException {
		// An empty mpc defaults to the ebMS default MPC, and this also sets the field.
		if (StringUtil.isEmptyString(mpc))
			mpc = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/defaultMPC";

		HashMap<String, HashSet<PMode>> mpcPmodeMap = null;
		HashSet<PMode> pmodeSet = null;
		boolean cacheTPAs = EBMSConfig.getBooleanValue("as4.pmode.cache");
		CacheManager cacheManagerInstance = null;
		if (cacheTPAs) {
			cacheManagerInstance = CacheManager.getInstance();
			Object cacheObj = cacheManagerInstance.get("MPC_pmode_map",
					"MPC_pmode_map");
			if (cacheObj != null) {
				mpcPmodeMap = (HashMap<String, HashSet<PMode>>) cacheObj;
				pmodeSet = mpcPmodeMap.get(mpc);
			}
		}

		// On a cache miss or with caching off, the whole MPC map is rebuilt from all PModes. It is
		// cached only when it holds this mpc.
		if (pmodeSet == null) {
			mpcPmodeMap = PModeUtil.buildMPCPModeMap(TNUtil.fetchAllPModes());
			pmodeSet = mpcPmodeMap.get(mpc);
			if ((pmodeSet != null) && (cacheTPAs)) {
				cacheManagerInstance
						.put("MPC_pmode_map", "MPC_pmode_map",
								mpcPmodeMap);
			}
		}

		if (pmodeSet != null) {
			PMode pmode = PModeUtil.getPMode(pmodeSet, this.pmodeId);
			if (pmode != null) {
				EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1018, new String[] { mpc,
						pmode.getPmodeId() });

				return pmode;
			}
		}
		// Thrown both when no PMode set exists for the mpc and when none in the set matches
		// pmodeId.
		throw new PModeException(EBMSLogger.FAC_GENERAL, 3021, new String[] { mpc, this.pmodeId });
	}


	/**
	 * With PMode authorization set, both the username and the password from the "ebms" security
	 * header must equal the initiator's values exactly, and neither may be null. Without it, any
	 * "ebms" security header fails the message with EBMS:0010.
	 */
	public boolean authorize(MessageContext inMsgContext) throws EBMSException {
		boolean authorized = true;
		try {
			PMode pmode = (PMode) inMsgContext.getProperty("PMODE");

			if (PModeUtil.isPModeAuthorizeSetInTPA(pmode)) {
				// Switches Axiom to its DOM-backed implementation so the envelope can be converted
				// to a DOM Document.
				Axis2Util.useDOOM(true);

				Document soapDoc = null;
				try {
					soapDoc = Axis2Util.getDocumentFromSOAPEnvelope(inMsgContext.getEnvelope(),
							true);
				} catch (WSSecurityException wse) {
					// A conversion failure is only logged here; the resulting null document is
					// rejected just below.
					EBMSLogger.logWarning(wse.getMessage());
				}

				try {
					if (soapDoc == null) {
						throw new EBMSException("Not able to create doc from SoapEnvelope");
					}
					SOAPHeaderBlock secHeader = (SOAPHeaderBlock) SecurityUtil.getSecurityHeader(
							soapDoc, "ebms");
					String userName = MessageUtil.getGrandChildValue(secHeader,
							"Username");
					String password = MessageUtil.getGrandChildValue(secHeader,
							"Password");

					Authorization authorization = pmode.getInitiator().getAuthorization();
					if ((userName != null && userName.equals(authorization.getUsername()))
							&& (password != null && password.equals(authorization.getPassword()))) {
						EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1026);
						authorized = true;
					} else {
						authorized = false;
					}
				} catch (WSSecurityException e) {
					throw new EBMSException(e);
				}

			} else {
				// Check if there is a UsernameToken present in the message.
				// If yes, then fail the message.
				if (doesMsgContainPModeAuth(inMsgContext)) {
					throw new EBMSException("EBMS:0010", EBMSLogger.FAC_GENERAL, 3041);
				}
			}
		} catch (PModeException pme) {
			throw new EBMSException(pme);
		}
		return authorized;
	}


	private boolean doesMsgContainPModeAuth(MessageContext msgContext) {
		boolean authRequired = false;

		Axis2Util.useDOOM(true);
		Document soapDoc = null;
		try {
			soapDoc = Axis2Util.getDocumentFromSOAPEnvelope(msgContext.getEnvelope(), true);
			SOAPHeaderBlock secHeader = (SOAPHeaderBlock) SecurityUtil.getSecurityHeader(soapDoc,
					"ebms");
			// Only the presence of the header counts. A conversion failure is logged and treated
			// as no header.
			if (secHeader != null) {
				authRequired = true;
			}

		} catch (WSSecurityException wse) {
			EBMSLogger.logError(wse);
		}

		return authRequired;
	}


	/**
	 * A pull request always uses the request signal-message leg.
	 */
	public Leg getLeg(PMode pmode) throws PModeException {
		return pmode.getRequestSMLeg();
	}


	public boolean addRoutingParameters(Leg leg) {
		return false;
	}


	/**
	 * @return the simpleSelectionItems
	 */
	public SelectionItem[] getSimpleSelectionItems() {
		return simpleSelectionItems;
	}


	/**
	 * @param simpleSelectionItems the simpleSelectionItems to set
	 */
	public void setSimpleSelectionItems(SelectionItem[] simpleSelectionItems) {
		this.simpleSelectionItems = simpleSelectionItems;
	}


	/**
	 * @return the complexSelectionItems
	 */
	public ComplexSelectionItems[] getComplexSelectionItems() {
		return complexSelectionItems;
	}


	/**
	 * @param complexSelectionItems the complexSelectionItems to set
	 */
	public void setComplexSelectionItems(ComplexSelectionItems[] complexSelectionItems) {
		this.complexSelectionItems = complexSelectionItems;
	}
}
