// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.doc;

import java.sql.Timestamp;

public class BizDocAttribute {
    private String id, name, description, type;
    private boolean persist, deleted;
    private Timestamp lastModifiedTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setDescription(String description) { this.description = description; }
    public void setType(String type) { this.type = type; }
    public void setPersist(boolean persist) { this.persist = persist; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
    public void setLastModifiedTime(Timestamp time) { this.lastModifiedTime = time; }
}
