// Stands in for the integration server's document store (host stand-in, not product code).
package wm.tn;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.doc.FFDocType;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/** Document services of the store. */
public final class doc {

    /**
     * {TN_parms, xmldata, node, ...} → bizdoc (new, unsaved): the XMLDocType whose pipeline-match record
     * matches TN_parms (with the xmldata as part "xmldata"), else the envelope of the first type whose
     * recognize(pipeline) succeeds (a flat-file type only if its isType(pipeline) holds), else an envelope of no type.
     */
    public static void recognize(IData pipeline) throws ServiceException {
        try {
            ValuesEmulator.put(pipeline, "bizdoc", recognized(pipeline));
        } catch (BizDocTypeException e) {
            throw new ServiceException(e);
        }
    }

    private static BizDocEnvelope recognized(IData pipeline) throws BizDocTypeException {
        IData parms = (IData) ValuesEmulator.get(pipeline, "TN_parms");
        BizDocEnvelope bizdoc = null;
        for (BizDocType type : Store.types()) {
            if (bizdoc == null && type instanceof XMLDocType && matches(((XMLDocType) type).getPipelineMatchIData(), parms)) {
                bizdoc = type.createEnvelope(pipeline);
            }
        }
        if (bizdoc == null) {
            for (BizDocType type : Store.types()) {
                if ((!(type instanceof FFDocType) || type.isType(pipeline)) && type.recognize(pipeline)) {
                    bizdoc = type.createEnvelope(pipeline);
                    if (bizdoc.getDocType() == null) {
                        bizdoc.setDocType(type);
                    }
                    return bizdoc;
                }
            }
            bizdoc = new BizDocEnvelope();
        }
        Object xml = ValuesEmulator.get(pipeline, "xmldata");
        if (xml instanceof String) {
            bizdoc.addContentPart("xmldata", "text/xml", ((String) xml).getBytes(StandardCharsets.UTF_8), 0);
        }
        return bizdoc;
    }

    private static boolean matches(IData match, IData parms) {
        if (match == null || parms == null) {
            return false;
        }
        IDataCursor c = match.getCursor();
        for (boolean more = c.first(); more; more = c.next()) {
            if (!Objects.equals(c.getValue(), ValuesEmulator.get(parms, c.getKey()))) {
                return false;
            }
        }
        return true;
    }

    public static void persist(IData pipeline) throws ServiceException {
        try {
            Store.persist((BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc"));
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /** {internalId, getContent} → bizdoc (the stored instance), absent if unknown. */
    public static void view(IData pipeline) {
        BizDocEnvelope bizdoc = Store.view(ValuesEmulator.getString(pipeline, "internalId"));
        if (bizdoc != null) {
            ValuesEmulator.put(pipeline, "bizdoc", bizdoc);
        }
    }

    /** {bizdoc, partName} → contentPart {Bytes} or {StorageRef}, absent if there is no such part. */
    public static void getContentPart(IData pipeline) {
        BizDocContentPart part = Store.stored((BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc"))
                .getContentPart(ValuesEmulator.getString(pipeline, "partName"));
        if (part != null) {
            IData contentPart = IDataFactory.create();
            if (part.getStorageRef() != null) {
                ValuesEmulator.put(contentPart, "StorageRef", part.getStorageRef());
            } else {
                ValuesEmulator.put(contentPart, "Bytes", part.getBytes());
            }
            ValuesEmulator.put(pipeline, "contentPart", contentPart);
        }
    }

    /** {bizdoc, partName, mimeType, partBytes, partIndex} */
    public static void addContentPart(IData pipeline) {
        Store.stored((BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc")).addContentPart(ValuesEmulator.getString(pipeline, "partName"),
                ValuesEmulator.getString(pipeline, "mimeType"), (byte[]) ValuesEmulator.get(pipeline, "partBytes"),
                ((Integer) ValuesEmulator.get(pipeline, "partIndex")).intValue());
    }

    /** {bizdoc, partName, mimeType, partBytes} */
    public static void replaceContentPart(IData pipeline) {
        String name = ValuesEmulator.getString(pipeline, "partName");
        Store.stored((BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc")).replaceContentPart(name, new BizDocContentPart(name,
                ValuesEmulator.getString(pipeline, "mimeType"), (byte[]) ValuesEmulator.get(pipeline, "partBytes"), 0));
    }

    /** {bizdoc} → bizdoc (kept in the pipeline): stores its status. */
    public static void updateSystemAttributes(IData pipeline) {
        Store.update((BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc"));
    }

    /** {fromdoc, todoc, relationship}: records the relation of the two stored documents. */
    public static void relateDocuments(IData pipeline) {
        Store.relate(((BizDocEnvelope) ValuesEmulator.get(pipeline, "fromdoc")).getInternalId(),
                ((BizDocEnvelope) ValuesEmulator.get(pipeline, "todoc")).getInternalId(), ValuesEmulator.getString(pipeline, "relationship"));
    }
}
