// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocAttribute;

/** Registered attributes; the stand-in registers none. */
public class BizDocAttributeStore {

    public static BizDocAttribute getByName(String name, boolean ignored) { return null; }
}
