// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.doc;

import com.wm.app.tn.err.ActivityLogEntry;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A document of the store: ids, status, type, content parts (in order), attributes and activity log. */
public class BizDocEnvelope {
    private String internalId, documentId, userStatus, senderId, receiverId, conversationId, receiveSvc;
    private BizDocType docType;
    private byte[] content;
    private final List<BizDocContentPart> parts = new CopyOnWriteArrayList<BizDocContentPart>();
    private final List<ActivityLogEntry> activity = new CopyOnWriteArrayList<ActivityLogEntry>();
    private final Map<String, String> attributes = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public String getInternalId() { return internalId; }
    public void setInternalId(String internalId) { this.internalId = internalId; }
    public String getDocumentId() { return documentId; }
    public void setDocumentId(String documentId) { this.documentId = documentId; }
    public String getUserStatus() { return userStatus; }
    public void setUserStatus(String userStatus) { this.userStatus = userStatus; }
    public String getSystemStatus() { return internalId == null ? "NEW" : "DONE"; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
    public void setReceiverId(String receiverId) { this.receiverId = receiverId; }
    public String getConversationId() { return conversationId; }
    public void setConversationId(String conversationId) { this.conversationId = conversationId; }
    public String getReceiveSvc() { return receiveSvc; }
    public void setReceiveSvc(String receiveSvc) { this.receiveSvc = receiveSvc; }
    public BizDocType getDocType() { return docType; }
    public void setDocType(BizDocType docType) { this.docType = docType; }
    public byte[] getContent() { return content; }
    public void setContent(byte[] content) { this.content = content; }
    public String getAttribute(String name) { return attributes.get(name); }
    public void setAttribute(String name, String value) { attributes.put(name, value); }
    public Map<String, String> getAttributes() { return attributes; }
    public void addError(ActivityLogEntry entry) { activity.add(entry); }

    /** The first part with this name, or null. */
    public BizDocContentPart getContentPart(String name) {
        for (BizDocContentPart part : parts) {
            if (part.getPartName().equals(name)) {
                return part;
            }
        }
        return null;
    }

    public BizDocContentPart[] getContentParts() { return parts.toArray(new BizDocContentPart[0]); }

    public void addContentPart(String name, String mimeType, byte[] bytes, int index) {
        add(index, new BizDocContentPart(name, mimeType, bytes, index));
    }

    /** The stream is read when the document is persisted (wm.tn.doc:persist). */
    public void addLargeContentPart(String name, String mimeType, int index, InputStream in, int size) {
        add(index, new BizDocContentPart(name, mimeType, in));
    }

    public void replaceContentPart(String name, BizDocContentPart part) {
        parts.set(parts.indexOf(getContentPart(name)), part);
    }

    private void add(int index, BizDocContentPart part) {
        parts.add(Math.max(0, Math.min(index, parts.size())), part);
    }
}
