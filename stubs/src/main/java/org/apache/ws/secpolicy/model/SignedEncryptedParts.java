// Stands in for the integration server host (not product code): a replacement, written from scratch, for the
// rampart-policy class of this name. The host's copy has setContentSignatureTransform and
// setAttachmentCompleteSignatureTransform, which the package calls and no served rampart-policy has; the stand-in
// jar comes before rampart-policy on the classpath, so this class is the one loaded.
package org.apache.ws.secpolicy.model;

import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.neethi.PolicyComponent;
import org.apache.ws.secpolicy.SP11Constants;
import org.apache.ws.secpolicy.SP12Constants;
import org.apache.ws.secpolicy.SPConstants;

/** The SignedParts (or EncryptedParts) assertion: body, headers and attachments to sign (or encrypt). */
public class SignedEncryptedParts extends AbstractSecurityAssertion {

	private final boolean signedParts;
	private final ArrayList<Header> headers = new ArrayList<>();
	private boolean body;
	private boolean attachments;
	private boolean signAllHeaders;
	private boolean contentSignatureTransform;
	private boolean attachmentCompleteSignatureTransform;

	public SignedEncryptedParts(boolean signedParts, int version) {
		this.signedParts = signedParts;
		setVersion(version);
	}

	public boolean isSignedParts() {
		return signedParts;
	}

	public boolean isBody() {
		return body;
	}

	public void setBody(boolean body) {
		this.body = body;
	}

	public boolean isAttachments() {
		return attachments;
	}

	public void setAttachments(boolean attachments) {
		this.attachments = attachments;
	}

	public boolean isSignAllHeaders() {
		return signAllHeaders;
	}

	public void setSignAllHeaders(boolean signAllHeaders) {
		this.signAllHeaders = signAllHeaders;
	}

	public ArrayList getHeaders() {
		return headers;
	}

	public void addHeader(Header header) {
		headers.add(header);
	}

	/** Attachment-Content-Signature-Transform; Rampart 1.6.1 has no such transform, so it is only recorded. */
	public void setContentSignatureTransform(boolean contentSignatureTransform) {
		this.contentSignatureTransform = contentSignatureTransform;
	}

	/** Attachment-Complete-Signature-Transform; only recorded, like the content transform. */
	public void setAttachmentCompleteSignatureTransform(boolean attachmentCompleteSignatureTransform) {
		this.attachmentCompleteSignatureTransform = attachmentCompleteSignatureTransform;
	}

	public QName getName() {
		boolean sp12 = version == SPConstants.SP_V12;
		if (signedParts) {
			return sp12 ? SP12Constants.SIGNED_PARTS : SP11Constants.SIGNED_PARTS;
		}
		return sp12 ? SP12Constants.ENCRYPTED_PARTS : SP11Constants.ENCRYPTED_PARTS;
	}

	public PolicyComponent normalize() {
		return this;
	}

	/** Writes sp:SignedParts / sp:EncryptedParts with its Body, Header and (WS-SP 1.2 only) Attachments children. */
	public void serialize(XMLStreamWriter writer) throws XMLStreamException {
		QName name = getName();
		String ns = name.getNamespaceURI();
		String prefix = writer.getPrefix(ns);
		if (prefix == null) {
			prefix = name.getPrefix();
			writer.setPrefix(prefix, ns);
		}
		writer.writeStartElement(prefix, name.getLocalPart(), ns);
		writer.writeNamespace(prefix, ns);
		if (body) {
			writer.writeStartElement(prefix, SPConstants.BODY, ns);
			writer.writeEndElement();
		}
		for (Header header : headers) {
			writer.writeStartElement(prefix, SPConstants.HEADER, ns);
			if (header.getName() != null) {
				writer.writeAttribute("Name", header.getName());
			}
			writer.writeAttribute("Namespace", header.getNamespace());
			writer.writeEndElement();
		}
		if (attachments && version == SPConstants.SP_V12) {
			writer.writeStartElement(prefix, SPConstants.ATTACHMENTS, ns);
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}
}
