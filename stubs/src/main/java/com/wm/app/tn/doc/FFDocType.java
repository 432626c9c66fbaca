// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.doc;

/** A flat-file document type; subclasses recognise their own content. */
public abstract class FFDocType extends BizDocType {
}
