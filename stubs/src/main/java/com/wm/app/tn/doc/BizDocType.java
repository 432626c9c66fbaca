// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.doc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** A document type; its settings live in one backing record so that copy()/setIData() carry them. */
public abstract class BizDocType implements IData {
    private IData data = IDataFactory.create();

    public IDataCursor getCursor() { return getIData().getCursor(); }

    public IData getIData() { return data; }

    public void setIData(IData data) { this.data = data; }

    public String getName() { return ValuesEmulator.getString(getIData(), "TypeName"); }

    public void setName(String name) { ValuesEmulator.put(getIData(), "TypeName", name); }

    public void setId(String id) { ValuesEmulator.put(getIData(), "TypeID", id); }

    public void setDescription(String description) { ValuesEmulator.put(getIData(), "TypeDescription", description); }

    public void setLastModifiedTime(Timestamp time) { ValuesEmulator.put(getIData(), "LastModified", time); }

    public void setHidden(boolean hidden) { ValuesEmulator.put(getIData(), "Hidden", Boolean.valueOf(hidden)); }

    public void setValidationService(String service) { ValuesEmulator.put(getIData(), "ValidationService", service); }

    public void setAttributeTransform(BizDocAttributeTransform transform) {
        @SuppressWarnings("unchecked")
        List<BizDocAttributeTransform> all = (List<BizDocAttributeTransform>) ValuesEmulator.get(getIData(), "AttributeTransforms");
        if (all == null) {
            ValuesEmulator.put(getIData(), "AttributeTransforms", all = new ArrayList<BizDocAttributeTransform>());
        }
        all.add(transform);
    }

    public void setAttributeRequirement(String attributeId, boolean required) {
        IData all = (IData) ValuesEmulator.get(getIData(), "AttributeRequirements");
        if (all == null) {
            ValuesEmulator.put(getIData(), "AttributeRequirements", all = IDataFactory.create());
        }
        ValuesEmulator.put(all, attributeId, Boolean.valueOf(required));
    }

    public boolean isType(IData pipeline) { return false; }

    public boolean recognize(IData pipeline) { return false; }

    /** A new, unsaved document of this type. */
    public BizDocEnvelope createEnvelope(IData pipeline) throws BizDocTypeException {
        BizDocEnvelope doc = new BizDocEnvelope();
        doc.setDocType(this);
        return doc;
    }

    public IData createPipeline(BizDocEnvelope doc) throws BizDocTypeException { return IDataFactory.create(); }

    public String getContentType(BizDocEnvelope doc) { return null; }

    public byte[] getContentBytes(BizDocEnvelope doc) { return doc.getContent(); }

    public void setContentBytes(BizDocEnvelope doc, byte[] bytes) { doc.setContent(bytes); }

    public Object getDeliveryContent(BizDocEnvelope doc) throws IOException { return getContentBytes(doc); }

    public String getDisplayName() { return getName(); }

    public abstract BizDocType copy();

    public BizDocAttributeTransform getSystemAttribute(String id) { return null; }

    public void setSystemAttribute(BizDocAttributeTransform transform) throws BizDocTypeException {
    }
}
