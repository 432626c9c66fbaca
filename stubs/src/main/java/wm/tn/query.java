// Stands in for the integration server's document store (host stand-in, not product code).
package wm.tn;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.List;

/** Query services of the store; a query's criteria are the keys left in the pipeline. */
public final class query {

    /** {documentId}: the criterion stays in the pipeline for documentQuery. */
    public static void createDocumentQuery(IData pipeline) {
    }

    /** {documentId} → results [{DocID, UserStatus}], resultCount. */
    public static void documentQuery(IData pipeline) {
        List<BizDocEnvelope> docs = Store.withDocumentId(ValuesEmulator.getString(pipeline, "documentId"));
        IData[] results = new IData[docs.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = IDataFactory.create();
            ValuesEmulator.put(results[i], "DocID", docs.get(i).getInternalId());
            ValuesEmulator.put(results[i], "UserStatus", docs.get(i).getUserStatus());
        }
        ValuesEmulator.put(pipeline, "results", results);
        ValuesEmulator.put(pipeline, "resultCount", String.valueOf(results.length));
    }

    /** {dataSchema, senderID?, receiverID?}: the criteria stay in the pipeline for tpaQuery. */
    public static void createTPAQuery(IData pipeline) {
    }

    /** {senderID?, receiverID?} → results [{SenderID, ReceiverID, AgreementID}] (never null), resultCount. */
    public static void tpaQuery(IData pipeline) {
        List<IData> tpas = Store.tpas(ValuesEmulator.getString(pipeline, "senderID"), ValuesEmulator.getString(pipeline, "receiverID"), null);
        IData[] results = new IData[tpas.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = IDataFactory.create();
            ValuesEmulator.put(results[i], "SenderID", ValuesEmulator.get(tpas.get(i), "senderID"));
            ValuesEmulator.put(results[i], "ReceiverID", ValuesEmulator.get(tpas.get(i), "receiverID"));
            ValuesEmulator.put(results[i], "AgreementID", ValuesEmulator.get(tpas.get(i), "agreementID"));
        }
        ValuesEmulator.put(pipeline, "results", results);
        ValuesEmulator.put(pipeline, "resultCount", String.valueOf(results.length));
    }
}
