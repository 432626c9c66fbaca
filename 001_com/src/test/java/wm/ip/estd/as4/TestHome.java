package wm.ip.estd.as4;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import static org.junit.Assert.assertTrue;

import standin.host.HttpFrontEnd;
import wm.tn.Store;

/**
 * One MSH per test JVM in the server home (the working directory): a fresh package folder with the
 * shipped config, the Axis2 engine, the AS4 endpoint on a free loopback port and the package startup.
 */
public final class TestHome {
    public static int port;

    /** Starts the MSH once, then loads the store data file as4/&lt;data&gt; with ${port} and each further ${key} (key, value pairs) set. */
    public static synchronized void start(String data, String... keyValues) throws Exception {
        if (port == 0) {
            System.setProperty("watt.server.threadPool", "50");
            File pkg = new File("packages/WmAS4");
            FileUtils.deleteDirectory(pkg);
            FileUtils.copyDirectory(new File("../../config"), new File(pkg, "config"));
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            }
            Store.reset();
            Server.getAxisConfigContext();
            HttpFrontEnd.start(port);
            invoke("wm.ip.estd.as4.admin:startup");
        }
        File file = new File(data);
        String text = IOUtils.toString(TestHome.class.getResourceAsStream("/as4/" + data), StandardCharsets.UTF_8)
                .replace("${port}", String.valueOf(port));
        for (int i = 0; i < keyValues.length; i += 2) {
            text = text.replace("${" + keyValues[i] + "}", keyValues[i + 1]);
        }
        FileUtils.write(file, text, StandardCharsets.UTF_8);
        Store.load(file);
    }

    /** Runs the service "folder:name" on a pipeline of the given keys and values and returns it. */
    public static IData invoke(String service, Object... keyValues) throws Exception {
        IData pipeline = IDataFactory.create();
        for (int i = 0; i < keyValues.length; i += 2) {
            ValuesEmulator.put(pipeline, (String) keyValues[i], keyValues[i + 1]);
        }
        return Service.doInvoke(NSName.create(service), pipeline);
    }

    /** All stored documents, in the order they were first persisted. */
    public static List<BizDocEnvelope> documents() throws Exception {
        List<BizDocEnvelope> docs = new ArrayList<BizDocEnvelope>();
        for (Object doc; (doc = ValuesEmulator.get(invoke("wm.tn.doc:view", "internalId", String.format("%024d", docs.size() + 1)), "bizdoc")) != null;) {
            docs.add((BizDocEnvelope) doc);
        }
        return docs;
    }

    /** User statuses of the documents with this document id, in the order they were stored. */
    public static List<String> statuses(String id) throws Exception {
        return documents().stream().filter(d -> id.equals(d.getDocumentId())).map(BizDocEnvelope::getUserStatus).collect(Collectors.toList());
    }

    /** The stored document with this document id and user status. */
    public static BizDocEnvelope document(String id, String status) throws Exception {
        return documents().stream().filter(d -> id.equals(d.getDocumentId()) && status.equals(d.getUserStatus())).findFirst().get();
    }

    /** Waits up to ten seconds for the condition. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
