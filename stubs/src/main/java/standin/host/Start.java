// Stands in for the integration server host (not product code): starts one server with the packages
// loaded, the way the host runs a package's startup services, then invokes services read from standard input.
package standin.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * {@code Start <home> <port> <store data file>}, run with the working directory {@code <home>} and the
 * system property {@code as4.config} naming the package's config folder (001_com/config). Each input line is
 * {@code folder.sub:service {JSON pipeline}}; a JSON string "@path" is passed as an InputStream of that file
 * (a relative path is taken from the folder in the system property {@code input.dir}).
 * The output pipeline is printed as one JSON line. At the end of input the package is shut down.
 */
public final class Start {

    public static void main(String[] args) throws Exception {
        File home = new File(args[0]).getCanonicalFile();
        copy(new File(System.getProperty("as4.config", "001_com/config")).toPath(), new File(home, "packages/WmAS4/config").toPath());
        if (System.getProperty("watt.server.threadPool") == null) {
            System.setProperty("watt.server.threadPool", "50");
        }
        Server.getAxisConfigContext();
        HttpFrontEnd.start(Integer.parseInt(args[1]));
        wm.tn.Store.load(new File(args[2]));
        Service.doInvoke("wm.ip.estd.as4.admin", "startup", IDataFactory.create());
        Service.doInvoke("wm.ip.hl7.tn.utils", "startup", IDataFactory.create());
        System.out.println("READY http://127.0.0.1:" + args[1] + "/axis2/services/AS4Service");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            try {
                IData pipeline = space < 0 ? IDataFactory.create() : (IData) wm.tn.Store.value(JsonParser.parseString(line.substring(space)), Start::open);
                Service.doInvoke(name.substring(0, name.indexOf(':')), name.substring(name.indexOf(':') + 1), pipeline);
                System.out.println("OUT " + name + " " + gson.toJson(json(pipeline)));
            } catch (Exception e) {
                System.out.println("FAILED " + name + " " + e);
            }
        }
        Service.doInvoke("wm.ip.estd.as4.admin", "shutdown", IDataFactory.create());
        HttpFrontEnd.stop();
        System.exit(0);
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** A JSON string "@path" is passed as a stream of that file, any other as itself. */
    private static Object open(String s) {
        if (!s.startsWith("@")) {
            return s;
        }
        File file = new File(s.substring(1));
        try {
            return new FileInputStream(file.isAbsolute() ? file : new File(System.getProperty("input.dir", "."), file.getPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Pipeline values to JSON: records and document envelopes as objects, arrays as arrays, bytes as text,
     * anything else as its string.
     */
    private static Object json(Object v) {
        if (v instanceof BizDocEnvelope) {
            BizDocEnvelope doc = (BizDocEnvelope) v;
            Map<String, Object> m = new LinkedHashMap<String, Object>(), parts = new LinkedHashMap<String, Object>();
            m.put("internalId", doc.getInternalId());
            m.put("docType", doc.getDocType() == null ? null : doc.getDocType().getName());
            m.put("documentId", doc.getDocumentId());
            m.put("userStatus", doc.getUserStatus());
            m.put("attributes", new LinkedHashMap<String, String>(doc.getAttributes()));
            for (BizDocContentPart part : doc.getContentParts()) {
                parts.put(part.getPartName(), part.getStorageRef() != null ? "(held in a reservation, not read)" : json(part.getBytes()));
            }
            m.put("contentParts", parts);
            return m;
        }
        if (v instanceof IData) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            IDataCursor c = ((IData) v).getCursor();
            for (boolean more = c.first(); more; more = c.next()) {
                m.put(c.getKey(), json(c.getValue()));
            }
            c.destroy();
            return m;
        }
        if (v instanceof Object[]) {
            List<Object> l = new ArrayList<Object>();
            for (Object item : (Object[]) v) {
                l.add(json(item));
            }
            return l;
        }
        if (v instanceof byte[]) {
            return new String((byte[]) v, StandardCharsets.UTF_8);
        }
        return v == null || v instanceof Boolean || v instanceof Number ? v : v.toString();
    }
}
