/*
 * Sends one byte range of a split outbound message as its own ebMS message, run as a queued Task.
 * The constructor captures the original message context and the fragment bytes. call() copies the
 * original ebMS header, gives the copy a new message ID, strips its PayloadInfo, adds a
 * MessageFragment header and sends it through a request Client whose part content is the fragment
 * bytes. On success the task marks itself DONE and drops its cache entry.
 */
package com.zallador.estd.ebms.splitnjoin;

import com.zallador.estd.ebms.MSHImpl;
import com.zallador.estd.ebms.client.Client;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.message.packaging.mf.MessageFragment;
import com.zallador.estd.ebms.message.packaging.mf.MessageFragmentHeader;
import com.zallador.estd.ebms.throttlingFramework.Task;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.vo.messaging.MessageFragmentVO;
import com.zallador.estd.ebms.vo.messaging.PartInfo;
import com.zallador.estd.ebms.vo.messaging.UserMessageVO;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.ElementHelper;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.context.MessageContext;

/**
 * TASK IMPLEMENTATION
 * 
 *
 */
public class FragmentTransmissionTask extends Task{

	private static final long serialVersionUID = 377079078119239053L;
	/**
	 * Shared with the original message; call() only reads its envelope and SOAP action and changes
	 * a clone of the header.
	 */
	MessageContext msgContext = null;
	UserMessageVO userMessageVO = null;

	private final String contentID;
	private final String boundary;
	private final int fragNumber;
	private final int fragCount;
	private final byte[] fragmentByteArray;

	public FragmentTransmissionTask(MessageContext msgContext, byte[] fragment, int fragNum, int fragCount, String contentID, String boundary) {
		// The user message VO is read from the context property MESSAGE_VO, so that property must
		// be set before the task is built.
		this.userMessageVO = (UserMessageVO)msgContext.getProperty("MESSAGE_VO");
		this.msgContext = msgContext;
		this.contentID = contentID;
		this.boundary = boundary;
		this.fragNumber = fragNum;
		this.fragCount = fragCount;
		this.fragmentByteArray = fragment;
		setTaskID();
		setStatus(Task.CREATED); // set initial status
	}

	public FragmentTaskResult call() throws Exception {
				
		SOAPEnvelope envelope = msgContext.getEnvelope();
		// The header is cloned so the changes below leave the original envelope untouched, since
		// every fragment task reads it.
		OMElement ebmsMessageElement = MessageUtil.getEBMSHeader(envelope).cloneOMElement();
		// get message id from ebms header element
		OMElement messageIDElem = MessageUtil.getFirstGrandChildWithName(ebmsMessageElement, "MessageId");

		// build the message fragment vo
		MessageFragmentVO msgFragmentVO = getMessageFragmentVO(userMessageVO);

		// set the new fragment's "message id" into the cloned ebms element.
		messageIDElem.setText(msgFragmentVO.getMessageId());
		// The copy loses PayloadInfo; the fragment's only part is the one described in
		// getMessageFragmentVO.
		OMElement payloadInfoElem = MessageUtil.getFirstGrandChildWithName(ebmsMessageElement, "PayloadInfo");
		payloadInfoElem.detach();

		MessageFragmentHeader messageFragmentHeader= new MessageFragmentHeader("Multipart/Related", boundary, "text/xml", contentID);
		/* Obtain the soap action of the outbound message context */
		String action = msgContext.getAxisOperation().getSoapAction();
		MessageFragment messageFragment = getMessageFragment(msgFragmentVO, userMessageVO, messageFragmentHeader, action);

		// Two header blocks are sent: the MessageFragment element and the first child of the
		// cloned ebMS element, which is cast to OMElement.
		ArrayList<OMElement> children= new ArrayList<OMElement>(Arrays.asList(messageFragment.getElement(),(OMElement)ebmsMessageElement.getChildren().next()));

		Client client = null;
		try{
			client = Client.createRequestClient(msgFragmentVO);

			SOAPEnvelope fragmentEnvelope = client.getOutMsgCtx().getEnvelope();

			SOAPHeader header= fragmentEnvelope.getHeader();
			SOAPFactory omFactory= OMAbstractFactory.getSOAP12Factory();
			for (OMElement child : children){
				// Each element is converted to a SOAP 1.2 header block before it is added to the
				// client's outbound header.
				SOAPHeaderBlock soapHeaderBLock=ElementHelper.toSOAPHeaderBlock(child, omFactory);
				header.addChild(soapHeaderBLock);
			}

			EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 3010, new String[]{msgFragmentVO.getGroupID(), Integer.valueOf(fragNumber).toString()});
			client.send();

		} catch (EBMSException ebmsEx){
			// If creating the client failed there is no outbound context to report on, so the
			// exception is only wrapped and rethrown; exceptions other than EBMSException leave
			// call() unwrapped.
			if (client!=null){
				MSHImpl.handleExceptionAtInitiator(client.getOutMsgCtx(), ebmsEx);
			}
			throw new EBMSException(ebmsEx);
		}
		
		FragmentTaskResult result = new FragmentTaskResult();
		result.setResult(true);	
		
		// Reached only after send returns normally; a failed send leaves the status as set by the
		// executor and the cache entry in place.
		setStatus(Task.DONE);
		removeFromCache();
		return result;
	}

	private MessageFragmentVO getMessageFragmentVO(UserMessageVO userMessageVO){
		// Each fragment gets a fresh message ID from MessageUtil, distinct from the original user
		// message ID that getMessageFragment records.
		MessageFragmentVO msgFragmentVO = new MessageFragmentVO(userMessageVO, MessageUtil.getMessageId());
		PartInfo partInfo = new PartInfo();
		// The part ID Fragment becomes the reference cid:Fragment in the MessageFragment element.
		partInfo.setId("Fragment");
		partInfo.setType("MIME PART");
		msgFragmentVO.setPartInfo(new PartInfo[]{partInfo});

		msgFragmentVO.setPartContent (new Object[]{new ByteArrayInputStream(fragmentByteArray)});

		msgFragmentVO.setRequestOutFlow(true);

		// Count and number are kept as strings; with 3 fragments the second one gets count "3" and
		// number "2".
		msgFragmentVO.setFragmentCount(String.valueOf(fragCount));
		msgFragmentVO.setFragmentNumber(String.valueOf(fragNumber));					
		return msgFragmentVO;

	}

	private MessageFragment getMessageFragment(MessageFragmentVO msgFragmentVO, UserMessageVO userMessageVO,MessageFragmentHeader messageFragmentHeader, String action){

		// Only fragment 1 carries the full description: message size, fragment count, header, SOAP
		// action and compression data. Every later fragment names just the part, the original
		// message ID and its own number.
		if(Integer.parseInt(msgFragmentVO.getFragmentNumber()) == 1){
			return new MessageFragment("cid:"+msgFragmentVO.getPartInfo()[0].getId(), userMessageVO.getMessageId(), String.valueOf(msgFragmentVO.getMessageSize()), String.valueOf(msgFragmentVO.getFragmentCount()), msgFragmentVO.getFragmentNumber(), messageFragmentHeader, action,userMessageVO.getCompressionAlgorithm(),userMessageVO.getCompressedMessageSize());
		} else {
			return new MessageFragment("cid:"+msgFragmentVO.getPartInfo()[0].getId(), userMessageVO.getMessageId(), msgFragmentVO.getFragmentNumber());
		}
	}
}
