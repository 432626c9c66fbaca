/*
 * Carries the parts, properties, service, action and optional message ID of a reply user message.
 * TwoWaySyncResponseHandler stores it for the waiting two-way sync request and copies it into the
 * reply MessageVO. It is Serializable with a fixed serialVersionUID.
 */
package com.zallador.estd.ebms.module.twoway;

import com.zallador.estd.ebms.vo.messaging.PartInfo;
import com.zallador.estd.ebms.vo.messaging.Property;

import java.io.Serializable;

public class UserResponseObject implements Serializable {

    private static final long serialVersionUID = 7022319518034958263L;

    PartInfo[] partInfo;
    Object[] partContents;
    String refMessageID;
    String messageID;
    Property[] properties;
    String service;
    String action;

    public UserResponseObject(String refMessageId, PartInfo[] partInfo,
            Object[] partContents, Property[] properties, String service,
            String action, String messageId) {
        this.refMessageID = refMessageId;
        this.partInfo = partInfo;
        this.partContents = partContents;
        this.properties = properties;
        this.service = service;
        this.action = action;
        this.messageID = messageId;
    }

    public PartInfo[] getPartInfo() {
        return partInfo;
    }

    public void setPartInfo(PartInfo[] partInfo) {
        this.partInfo = partInfo;
    }

    public Object[] getPartContents() {
        return partContents;
    }

    public void setPartContents(Object[] partContents) {
        this.partContents = partContents;
    }

    /**
     * Declared as Object[] though the field is Property[]; the handler casts the result back to
     * Property[].
     */
    public Object[] getProperties() {
        return properties;
    }

    public String getService() {
        return service;
    }

    public String getAction() {
        return action;
    }

    /**
     * When this is null or empty, the reply keeps the message ID it was created with.
     */
    public String getMessageID() {
        return messageID;
    }
}
