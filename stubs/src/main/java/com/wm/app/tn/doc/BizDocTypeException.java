// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.doc;

public class BizDocTypeException extends Exception {
    private static final long serialVersionUID = 1L;

    public BizDocTypeException(String message) {
        super(message);
    }
}
