package com.zallador.estd.ebms.splitnjoin;

import com.zallador.estd.ebms.message.payload.Payload;
import com.zallador.estd.ebms.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.io.IOUtils;

/**
 * Parses the joined fragment stream as FragmentGenerator writes it: a multipart body without
 * headers. The first part is the SOAP envelope; every other part is a payload named by its
 * Content-ID.
 */
public class MimeMessageParser {

	/** The joined message, null when there was no input. */
	private byte[] messageBytes;

	public MimeMessageParser(InputStream in) throws IOException {
		if (in != null) {
			try {
				messageBytes = IOUtils.toByteArray(in);
			} finally {
				in.close();
			}
		}
	}

	/**
	 * Returns null when there was no input. Whether a payload is large is decided per part by
	 * StringUtil.isLarge, as for received attachments, so the large flag of the whole group is not
	 * needed.
	 */
	public FragmentMergeMetadataDTO populateJoinerDTO(boolean large) throws Exception {
		if (messageBytes == null) {
			return null;
		}
		MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(messageBytes,
				"multipart/related; boundary=\"" + getBoundary() + "\""));
		FragmentMergeMetadataDTO joinerDTO = new FragmentMergeMetadataDTO();
		ArrayList<Payload> payloads = new ArrayList<Payload>();
		int count = multipart.getCount();
		for (int i = 0; i < count; i++) {
			BodyPart part = multipart.getBodyPart(i);
			byte[] content = IOUtils.toByteArray(part.getInputStream());
			if (i == 0) {
				joinerDTO.setEnvelopeBytes(content);
				continue;
			}
			Payload payload = new Payload();
			payload.setType("MIME PART");
			payload.setContentId(part.getHeader("Content-ID")[0].replace("<", "").replace(">", ""));
			payload.setContentType(part.getContentType());
			payload.setSize(content.length);
			payload.setLarge(StringUtil.isLarge(content.length));
			payload.setContentStream(new ByteArrayInputStream(content));
			payloads.add(payload);
		}
		joinerDTO.setPayloads(payloads);
		return joinerDTO;
	}

	/**
	 * Releases the buffered message.
	 */
	public void cleanup() {
		messageBytes = null;
	}

	/**
	 * The boundary is the first line that starts with "--", without those two characters.
	 */
	private String getBoundary() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
				messageBytes), "ISO-8859-1"));
		String line = reader.readLine();
		while (!line.startsWith("--")) {
			line = reader.readLine();
		}
		return line.substring(2).trim();
	}
}
