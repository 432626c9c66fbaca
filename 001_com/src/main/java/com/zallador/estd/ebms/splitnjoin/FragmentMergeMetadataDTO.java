package com.zallador.estd.ebms.splitnjoin;

import com.zallador.estd.ebms.message.payload.Payload;

import java.util.List;

/**
 * The joined user message: the envelope bytes, its payloads and the ids it is stored under.
 */
public class FragmentMergeMetadataDTO {

	/** The envelope bytes. */
	private byte[] envelopeBytes;

	/** The payloads; FragmentJoiner casts them to an ArrayList. */
	private List<Payload> payloads;

	/** The sender. */
	private String sender;

	/** The receiver. */
	private String receiver;

	/** The message id. */
	private String messageID;

	/** The conversation id. */
	private String conversationID;

	public byte[] getEnvelopeBytes() {
		return envelopeBytes;
	}

	public void setEnvelopeBytes(byte[] envelopeBytes) {
		this.envelopeBytes = envelopeBytes;
	}

	public List<Payload> getPayloads() {
		return payloads;
	}

	public void setPayloads(List<Payload> payloads) {
		this.payloads = payloads;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getConversationID() {
		return conversationID;
	}

	public void setConversationID(String conversationID) {
		this.conversationID = conversationID;
	}
}
