// Stands in for the integration server's document store (host stand-in, not product code).
package wm.tn;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.profile.Profile;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.tspace.ReservationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * The document store's state, in memory: documents by internal id, document types, processing rules,
 * the host profile, partner ids, TPAs and key material (loaded from the JSON data file, see {@link #load}).
 */
public final class Store {
    private static final Map<String, BizDocEnvelope> docs = new LinkedHashMap<String, BizDocEnvelope>();
    private static final Map<String, String> savedStatus = new HashMap<String, String>();
    private static final Map<String, BizDocType> types = new LinkedHashMap<String, BizDocType>();
    private static final Map<String, IData> rules = new LinkedHashMap<String, IData>();
    private static final List<String> routed = new ArrayList<String>();
    private static final List<String[]> relations = new ArrayList<String[]>();
    private static final List<String[]> externalIds = new ArrayList<String[]>();
    private static final List<IData> tpas = new ArrayList<IData>();
    private static final Map<String, KeyMaterial> keys = new HashMap<String, KeyMaterial>();
    private static Profile hostProfile;
    private static long lastId;

    /** Service that wm.tn.route:routeBizdoc runs on its pipeline (the user's processing rule), or null. */
    public static volatile String routeService;

    /** A partner's PKCS#12 file, alias and password. */
    public static final class KeyMaterial {
        public final File file;
        public final String alias, password;

        KeyMaterial(File file, String alias, String password) {
            this.file = file;
            this.alias = alias;
            this.password = password;
        }
    }

    public static synchronized void reset() {
        docs.clear();
        savedStatus.clear();
        types.clear();
        rules.clear();
        routed.clear();
        relations.clear();
        externalIds.clear();
        tpas.clear();
        keys.clear();
        hostProfile = null;
        lastId = 0;
        routeService = null;
    }

    /**
     * Loads {"host": profile, "partners": [profile], "tpas": [{senderID, receiverID, agreementID, pmode}],
     * "routeService": name}; a profile is {internalId, externalIds: [{type, id}], keys: {file, alias, password}}
     * and a relative key file is taken from the data file's folder. A TPA replaces one loaded before with the same ids.
     */
    public static synchronized void load(File file) throws IOException {
        JsonObject root;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        File dir = file.getAbsoluteFile().getParentFile();
        JsonObject host = root.getAsJsonObject("host");
        hostProfile = new Profile(new Corporation(host.get("internalId").getAsString()), profileData(addProfile(host, dir)));
        if (root.has("partners")) {
            for (JsonElement partner : root.getAsJsonArray("partners")) {
                addProfile(partner.getAsJsonObject(), dir);
            }
        }
        if (root.has("tpas")) {
            for (JsonElement t : root.getAsJsonArray("tpas")) {
                JsonObject tpa = t.getAsJsonObject();
                IData record = IDataFactory.create();
                for (String key : new String[] {"senderID", "receiverID", "agreementID"}) {
                    ValuesEmulator.put(record, key, tpa.get(key).getAsString());
                }
                ValuesEmulator.put(record, "tpaData", value(tpa.get("pmode"), s -> s));
                tpas.removeAll(tpas(ValuesEmulator.getString(record, "senderID"), ValuesEmulator.getString(record, "receiverID"),
                        ValuesEmulator.getString(record, "agreementID")));
                tpas.add(record);
            }
        }
        if (root.has("routeService")) {
            routeService = root.get("routeService").getAsString();
        }
    }

    private static List<String[]> addProfile(JsonObject profile, File dir) {
        String internalId = profile.get("internalId").getAsString();
        List<String[]> ids = new ArrayList<String[]>();
        if (profile.has("externalIds")) {
            for (JsonElement e : profile.getAsJsonArray("externalIds")) {
                JsonObject id = e.getAsJsonObject();
                ids.add(new String[] {id.get("type").getAsString(), id.get("id").getAsString(), internalId});
            }
        }
        externalIds.addAll(ids);
        if (profile.has("keys")) {
            JsonObject k = profile.getAsJsonObject("keys");
            File f = new File(k.get("file").getAsString());
            keys.put(internalId, new KeyMaterial(f.isAbsolute() ? f : new File(dir, f.getPath()),
                    k.get("alias").getAsString(), k.get("password").getAsString()));
        }
        return ids;
    }

    private static IData profileData(List<String[]> ids) {
        IData[] records = new IData[ids.size()];
        for (int i = 0; i < records.length; i++) {
            records[i] = IDataFactory.create();
            ValuesEmulator.put(records[i], "IDType", ids.get(i)[0]);
            ValuesEmulator.put(records[i], "ExternalID", ids.get(i)[1]);
            ValuesEmulator.put(records[i], "InternalID", ids.get(i)[2]);
        }
        IData data = IDataFactory.create();
        ValuesEmulator.put(data, "ID", records);
        return data;
    }

    /**
     * JSON object → IData, array of objects → IData[], array of strings → String[], other array → Object[],
     * string → what {@code scalar} makes of it.
     */
    public static Object value(JsonElement e, Function<String, Object> scalar) {
        if (e.isJsonObject()) {
            IData record = IDataFactory.create();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                ValuesEmulator.put(record, entry.getKey(), value(entry.getValue(), scalar));
            }
            return record;
        }
        if (e.isJsonArray()) {
            List<Object> items = new ArrayList<Object>();
            for (JsonElement item : e.getAsJsonArray()) {
                items.add(value(item, scalar));
            }
            Class<?> type = !items.isEmpty() && items.stream().allMatch(IData.class::isInstance) ? IData.class
                    : items.stream().allMatch(String.class::isInstance) ? String.class : Object.class;
            return items.toArray((Object[]) Array.newInstance(type, items.size()));
        }
        return e.isJsonNull() ? null : scalar.apply(e.getAsString());
    }

    public static synchronized Profile hostProfile() { return hostProfile; }

    public static synchronized KeyMaterial keyMaterial(String internalId) { return keys.get(internalId); }

    /** Internal id of the profile with this external id (and id type, when given), or null. */
    static synchronized String internalId(String id, String type) {
        for (String[] e : externalIds) {
            if (e[1].equals(id) && (type == null || e[0].equals(type))) {
                return e[2];
            }
        }
        return null;
    }

    /** TPA records {senderID, receiverID, agreementID, tpaData}, filtered by the ids that are not null. */
    static synchronized List<IData> tpas(String senderID, String receiverID, String agreementID) {
        List<IData> found = new ArrayList<IData>();
        for (IData tpa : tpas) {
            if ((senderID == null || senderID.equals(ValuesEmulator.getString(tpa, "senderID")))
                    && (receiverID == null || receiverID.equals(ValuesEmulator.getString(tpa, "receiverID")))
                    && (agreementID == null || agreementID.equals(ValuesEmulator.getString(tpa, "agreementID")))) {
                found.add(tpa);
            }
        }
        return found;
    }

    public static synchronized BizDocType type(String name) { return types.get(name); }

    static synchronized List<BizDocType> types() { return new ArrayList<BizDocType>(types.values()); }

    static synchronized void addType(BizDocType type) { types.put(type.getName(), type); }

    static synchronized boolean hasRule(String name) { return rules.containsKey(name); }

    static synchronized void addRule(IData rule) { rules.put(ValuesEmulator.getString(rule, "name"), rule); }

    static synchronized int ruleCount() { return rules.size(); }

    /** Internal ids of the documents given to wm.tn.route:routeBizdoc, in order. */
    public static synchronized List<String> routed() { return new ArrayList<String>(routed); }

    static synchronized void relate(String fromId, String toId, String relationship) { relations.add(new String[] {fromId, toId, relationship}); }

    /** The relations recorded by wm.tn.doc:relateDocuments: {from internal id, to internal id, relationship}. */
    public static synchronized List<String[]> relations() { return new ArrayList<String[]>(relations); }

    static synchronized void route(BizDocEnvelope doc) { routed.add(doc.getInternalId()); }

    /** Assigns the internal id (if none yet), moves large parts into Reservations and keeps the document. */
    static void persist(BizDocEnvelope doc) throws IOException, ReservationException {
        for (BizDocContentPart part : doc.getContentParts()) {
            part.reserve();
        }
        synchronized (Store.class) {
            if (doc.getInternalId() == null) {
                doc.setInternalId(String.format("%024d", ++lastId));
            }
            docs.put(doc.getInternalId(), doc);
            print(doc);
        }
    }

    /** Keeps a persisted document's changes; prints when its user status changed. */
    static synchronized void update(BizDocEnvelope doc) {
        if (doc.getInternalId() != null) {
            docs.put(doc.getInternalId(), doc);
            if (!Objects.equals(savedStatus.get(doc.getInternalId()), doc.getUserStatus())) {
                print(doc);
            }
        }
    }

    private static void print(BizDocEnvelope doc) {
        savedStatus.put(doc.getInternalId(), doc.getUserStatus());
        System.out.println("TN\t" + doc.getInternalId() + "\t" + (doc.getDocType() == null ? null : doc.getDocType().getName())
                + "\t" + doc.getDocumentId() + "\t" + doc.getUserStatus());
    }

    static synchronized BizDocEnvelope view(String internalId) { return docs.get(internalId); }

    /** The stored instance of this document (the document itself if it was never persisted). */
    static synchronized BizDocEnvelope stored(BizDocEnvelope doc) {
        BizDocEnvelope kept = doc.getInternalId() == null ? null : docs.get(doc.getInternalId());
        return kept == null ? doc : kept;
    }

    static synchronized List<BizDocEnvelope> withDocumentId(String documentId) {
        List<BizDocEnvelope> found = new ArrayList<BizDocEnvelope>();
        for (BizDocEnvelope doc : docs.values()) {
            if (Objects.equals(documentId, doc.getDocumentId())) {
                found.add(doc);
            }
        }
        return found;
    }
}
