// Stands in for the integration server's document store (host stand-in, not product code).
package wm.tn;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/** Profile services of the store. */
public final class profile {

    /** {id, idTypeDesc} → partnerID (the internal id), absent if unknown. */
    public static void getInternalID(IData pipeline) {
        String partnerID = Store.internalId(ValuesEmulator.getString(pipeline, "id"), ValuesEmulator.getString(pipeline, "idTypeDesc"));
        if (partnerID != null) {
            ValuesEmulator.put(pipeline, "partnerID", partnerID);
        }
    }

    /** → profile (a Profile that is also the record {ID: [{ExternalID, IDType, InternalID}]}). */
    public static void getHostProfile(IData pipeline) {
        ValuesEmulator.put(pipeline, "profile", Store.hostProfile());
    }
}
