// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocType;

import wm.tn.Store;

/** Registered document types (filled by wm.tn.doctype:add). */
public class BizDocTypeStore {

    public static BizDocType getByName(String name, boolean ignored, boolean ignoredToo) { return Store.type(name); }
}
