// Stands in for the integration server's document store (host stand-in, not product code).
package wm.tn;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

/** Processing-rule services of the store: rules are kept, routing records the document and runs {@link Store#routeService}. */
public final class route {

    /** {ruleName} → result "true"/"false". */
    public static void containsRuleName(IData pipeline) {
        ValuesEmulator.put(pipeline, "result", String.valueOf(Store.hasRule(ValuesEmulator.getString(pipeline, "ruleName"))));
    }

    /** {name, description, docTypeId, ...} → rule (a record of those inputs). */
    public static void create(IData pipeline) {
        IData rule = IDataFactory.create();
        IDataCursor c = pipeline.getCursor();
        for (boolean more = c.first(); more; more = c.next()) {
            ValuesEmulator.put(rule, c.getKey(), c.getValue());
        }
        ValuesEmulator.put(pipeline, "rule", rule);
    }

    /** → lastChangeID */
    public static void getLastChangeID(IData pipeline) {
        ValuesEmulator.put(pipeline, "lastChangeID", String.valueOf(Store.ruleCount()));
    }

    /** {rule} */
    public static void add(IData pipeline) {
        Store.addRule((IData) ValuesEmulator.get(pipeline, "rule"));
    }

    /** {bizdoc, prtIgnoreDocument}: records the routing, then runs the route service (if set) on this pipeline. */
    public static void routeBizdoc(IData pipeline) throws ServiceException {
        Store.route((BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc"));
        String service = Store.routeService;
        if (service != null) {
            try {
                Service.doInvoke(NSName.create(service), pipeline);
            } catch (Exception e) {
                throw new ServiceException(e);
            }
        }
    }
}
