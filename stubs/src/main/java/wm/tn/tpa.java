// Stands in for the integration server's document store (host stand-in, not product code).
package wm.tn;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.List;

/** Trading-partner agreements of the store. */
public final class tpa {

    /** {senderID, receiverID, agreementID} → tpa {senderID, receiverID, agreementID, tpaData (the P-Mode record)}, absent if none. */
    public static void getTPA(IData pipeline) {
        List<IData> found = Store.tpas(ValuesEmulator.getString(pipeline, "senderID"), ValuesEmulator.getString(pipeline, "receiverID"),
                ValuesEmulator.getString(pipeline, "agreementID"));
        if (!found.isEmpty()) {
            ValuesEmulator.put(pipeline, "tpa", found.get(0));
        }
    }
}
