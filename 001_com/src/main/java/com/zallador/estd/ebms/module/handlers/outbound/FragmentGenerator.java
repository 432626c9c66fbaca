/*
 * Splits large outbound user messages into fragments when the PMode enables splitting and the
 * message VO allows it. The handler serializes the whole SOAP-with-attachments message into a
 * temporary MIME file under the WmAS4 package's fragment folder. It then hands that file to a
 * Splitter, which sends the fragments, updates the message's send status and deletes the file.
 * When splitting happens the handler chain is aborted, so the original message is not sent
 * further; otherwise the chain continues unchanged. The content ID and MIME boundary generated
 * here are used both for the file and by the Splitter.
 */
package com.zallador.estd.ebms.module.handlers.outbound;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.splitnjoin.Splitter;
import com.zallador.estd.ebms.util.MessageConstants;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.UserMessageVO;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.b2b.server.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.attachments.Attachments;
import org.apache.axiom.om.OMOutputFormat;
import org.apache.axiom.om.impl.OMMultipartWriter;
import org.apache.axiom.om.util.UUIDGenerator;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.handlers.AbstractHandler;

public class FragmentGenerator extends AbstractHandler implements Handler {

	public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {

		/* Bypass handling here */
		if (MessageContextUtil.skipAS4Handlers(msgContext))
			return InvocationResponse.CONTINUE;

		// The VO is read outside the try; if PMODE or MESSAGE_VO is missing, the calls below throw
		// and the catch turns that into an AxisFault.
		MessageVO messageVO = (MessageVO) msgContext.getProperty("MESSAGE_VO");
		PMode pmode = null;
		try {
			pmode = (PMode) msgContext.getProperty("PMODE");

			// Both conditions must hold, and the PMode check is evaluated first.
			if ((PModeUtil.isSplittingEnabled(pmode)) && ((messageVO.isSplittable()))) {
				handleSplitting(msgContext);

				// return an abort status; this flow should not continue notifying the handler chain
				return InvocationResponse.ABORT;
			}
		} catch (Exception e) {
			// The message is not sent. The failure is recorded on the context and raised as a
			// fault, so the sender learns that the message did not go out.
			EBMSLogger.logError(e);
			msgContext.setFailureReason(e);
			throw new AxisFault(e.getMessage(), e);
		}

		return InvocationResponse.CONTINUE;
	}

	/**
	 * Builds the MIME file, splits and sends it, then marks the message as sent; any failure is
	 * wrapped in an EBMSException. The finally block closes the input stream and deletes the
	 * temporary file whether or not sending succeeded.
	 */
	public void handleSplitting(MessageContext msgContext) throws EBMSException {
		FileInputStream fileInputStream = null;
		File mimeMessagefile = null;
		try {
			PMode pmode = (PMode) msgContext.getProperty("PMODE");
			// getMIMEFile names the file after whatever follows the last colon in the content ID;
			// with no colon, lastIndexOf gives -1, so the index becomes 0 and the whole ID is
			// used.
			String contentID = "0." + UUIDGenerator.getUUID();
			String boundary = "MIMEBoundary" + UUIDGenerator.getUUID().replace(':', '_');

			mimeMessagefile = getMIMEFile(msgContext, contentID, boundary);
			// The fragment size comes from a string in the PMode's splitting settings; a
			// non-numeric value throws NumberFormatException, which the catch wraps as an
			// EBMSException.
			int fragmentSize = Integer.parseInt(pmode.getSplitting().getFragmentSize());
			fileInputStream = new FileInputStream(mimeMessagefile);
			// The VO is cast to UserMessageVO, so splitting expects a user message here.
			UserMessageVO userMessageVO = (UserMessageVO) msgContext.getProperty("MESSAGE_VO");

			// The splitter gets the file's total length, and the fragment count logged below is
			// read from the splitter.
			Splitter splitter = new Splitter(fileInputStream, fragmentSize, mimeMessagefile.length());

			EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 3021, new String[] { userMessageVO.getMessageId(),
					Integer.toString(splitter.getFragmentCount()) });

			splitter.splitNSendFragments(contentID, boundary, msgContext, userMessageVO.getMessageId());

			// The send status is updated only after splitNSendFragments has returned without an
			// exception.
			userMessageVO.updateSendStatus(userMessageVO.getMessageBizDoc());
		} catch (Exception e) {
			throw new EBMSException(e);
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
					fileInputStream = null;
				} catch (IOException e) {
					EBMSLogger.logWarning(e);
				}
			}

			// The temporary file is removed even when splitting fails; the result of delete is not
			// checked.
			if (mimeMessagefile != null && mimeMessagefile.exists()) {
				mimeMessagefile.delete();
				mimeMessagefile = null;
			}
		}
	}

	/**
	 * Writes the SOAP envelope as the root MIME part, followed by each attachment as its own part,
	 * into a file named from the content ID. The output is SOAP 1.2 with attachments and a
	 * text/xml root type, using the context's character set encoding, or UTF-8 when none is set.
	 */
	private File getMIMEFile(MessageContext outMessageContext, String contentID, String boundary)
			throws XMLStreamException, IOException {
		OMOutputFormat format = new OMOutputFormat();
		format.setRootContentId(contentID);
		format.setMimeBoundary(boundary);
		format.setContentType("text/xml");

		String charSetEncoding = "UTF-8";
		Object property = outMessageContext.getProperty(MessageContext.CHARACTER_SET_ENCODING);
		if (property != null) {
			charSetEncoding = (String) property;
		}

		format.setCharSetEncoding(charSetEncoding);
		format.setSOAP11(false); // SOAP 1.2.
		format.setDoingSWA(true);

		// The fragment folder lives under the WmAS4 package directory and is created on first use.
		String as4PackagePath = PackageManager.getPackage("WmAS4").getPackageDir().getAbsolutePath();
		File fragmentDir = new File(as4PackagePath + File.separator + MessageConstants.FRAGMENT_FOLDER);
		if (!fragmentDir.exists()) {
			fragmentDir.mkdirs();
		}
		File tempFragFile = new File(fragmentDir.getAbsolutePath() + File.separator
				+ contentID.substring(contentID.lastIndexOf(":") + 1));
		FileOutputStream fileOutStream = null;
		OutputStream rootPartOutputStream = null;
		try {
			// An existing file with the same name is removed so that the new MIME package starts
			// from an empty file.
			if (tempFragFile.exists()) {
				tempFragFile.delete();
			}

			tempFragFile.createNewFile();
			fileOutStream = new FileOutputStream(tempFragFile);
			OMMultipartWriter mpw = new OMMultipartWriter(fileOutStream, format);
			rootPartOutputStream = mpw.writeRootPart();
			SOAPEnvelope soapEnvelope = outMessageContext.getEnvelope();

			soapEnvelope.serialize(rootPartOutputStream);

			rootPartOutputStream.write('\n');
			// The root part ends before the first attachment part starts.
			rootPartOutputStream.close();
			rootPartOutputStream = null;

			// Attachments are written in the order getAllContentIDs returns them, each under its
			// own content ID; complete() then writes the closing boundary.
			Attachments attachmentMap = outMessageContext.getAttachmentMap();
			for (String attachmentID : attachmentMap.getAllContentIDs())
				mpw.writePart(attachmentMap.getDataHandler(attachmentID), attachmentID);
			mpw.complete();
		} finally {
			// A root part left open by a failure is closed before the underlying file stream.
			if (rootPartOutputStream != null) {
				rootPartOutputStream.close();

			}
			if (fileOutStream != null) {
				fileOutStream.close();
			}
		}

		return tempFragFile;
	}
}
