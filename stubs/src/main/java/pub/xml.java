// Stands in for the integration server's document store (host stand-in, not product code).
package pub;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Document;

/** XML services of the host. */
public final class xml {

    /** {xmldata} → node (a Document that keeps the original markup). */
    public static void xmlStringToXMLNode(IData pipeline) {
        ValuesEmulator.put(pipeline, "node", new Document(ValuesEmulator.getString(pipeline, "xmldata")));
    }
}
