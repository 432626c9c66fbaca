// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.doc;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/** An XML document type; recognised by its pipeline-match record against TN_parms. */
public class XMLDocType extends BizDocType {

    public IData getPipelineMatchIData() { return (IData) ValuesEmulator.get(getIData(), "PipelineMatch"); }

    public void setPipelineMatchIData(IData match) { ValuesEmulator.put(getIData(), "PipelineMatch", match); }

    public void setAttributeQuery(BizDocAttribute attribute, String query) {
        ValuesEmulator.put(getIData(), "AttributeQuery:" + (attribute == null ? null : attribute.getId()), query);
    }

    public void setIdentifyingQueries(String[] queries, String[] values) {
        ValuesEmulator.put(getIData(), "IdentifyingQueries", queries);
        ValuesEmulator.put(getIData(), "IdentifyingValues", values);
    }

    public BizDocType copy() {
        XMLDocType copy = new XMLDocType();
        copy.setIData(getIData());
        return copy;
    }
}
