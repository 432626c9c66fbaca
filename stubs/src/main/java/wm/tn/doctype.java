// Stands in for the integration server's document store (host stand-in, not product code).
package wm.tn;

import com.wm.app.tn.doc.BizDocType;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/** Document type services of the store. */
public final class doctype {

    /** {type} → updateCount: registers the type under its name. */
    public static void add(IData pipeline) {
        Store.addType((BizDocType) ValuesEmulator.get(pipeline, "type"));
        ValuesEmulator.put(pipeline, "updateCount", "1");
    }
}
