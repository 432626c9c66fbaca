// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.doc;

/** An attribute with the query that extracts it (-1/null: none). */
public class BizDocAttributeTransform {
    private final BizDocAttribute attribute;
    private final int function;
    private final String query;

    public BizDocAttributeTransform(BizDocAttribute attribute, int function, String query) {
        this.attribute = attribute;
        this.function = function;
        this.query = query;
    }
}
