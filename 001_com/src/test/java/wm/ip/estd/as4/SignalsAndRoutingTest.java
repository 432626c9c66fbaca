/*
 * Runs the MSH's signal handling and multihop routing end to end through msh:submit and the
 * document store that TestHome sets up. A loopback HttpServer plays the other MSHs. Before any
 * test runs, start creates that listener and reserves a second port that is closed again. Both
 * ports are then written into signals.json. Each test submits a message under a fresh nanoTime id.
 * It then polls status() for the user status, reads heard() for what crossed the wire, or asks
 * errorRelatedTo() for a stored Error document. Listener threads and the test thread share the
 * heard list, so the list is synchronized.
 */
package wm.ip.estd.as4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static wm.ip.estd.as4.TestHome.documents;
import static wm.ip.estd.as4.TestHome.invoke;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.zallador.estd.ebms.util.tn.TNConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import wm.tn.Store;

/**
 * Receipts as callback, ebMS errors (as response, as callback, connection failure) and multihop forwarding of
 * messages that the MSH sends through msh:submit. A loopback listener stands for the other MSHs (see {@link #hear}).
 */
public class SignalsAndRoutingTest {
    /**
     * The single attachment of every submitted message; the multihop test also looks for it
     * verbatim in the forwarded request.
     */
    private static final String PAYLOAD = "<note xmlns=\"urn:example:note\">signals</note>";
    /**
     * Relative to the working directory, which is the server home. The multihop test appends a
     * route to this file and writes the old text back afterwards.
     */
    private static final File ROUTING_TABLE = new File("packages/WmAS4/config/RoutingTable.properties");
    /** What the listener heard: "&lt;query&gt; &lt;request body&gt;" and, when it relayed, "response &lt;body&gt;". */
    private static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Its port is substituted for ${other} in signals.json and is also used to build the
     * routing-table entry of the multihop test.
     */
    private static HttpServer other;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free loopback port, so a run never depends on a fixed port
        // being available.
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/msh", SignalsAndRoutingTest::hear);
        // A cached pool lets several exchanges be served at once, because hear blocks while it
        // relays a request to the AS4 endpoint and waits for the answer.
        other.setExecutor(Executors.newCachedThreadPool());
        other.start();
        // Bound and released at once, so nothing listens on this port afterwards;
        // sendToClosedPortStoresConnectionFailure relies on a connection to it being refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        // TestHome.start boots the MSH only on its first call in the JVM. It then loads
        // signals.json with ${other} and ${closed} replaced by these two ports.
        TestHome.start("signals.json", "other", String.valueOf(other.getAddress().getPort()), "closed", String.valueOf(closed));
    }

    @AfterClass
    public static void stop() {
        // A delay of 0 stops the listener without waiting for open exchanges to finish.
        other.stop(0);
    }

    @Test
    public void receiptAsCallbackGoesToReceiptReplyTo() throws Exception {
        String id = send("pm-signals", "Callback", "SIG-RECEIVER");
        // The status must leave the SEN and WAIT states within status()'s five seconds. The
        // listener must also have received a request on the "out" route that contains a Receipt
        // element.
        assertEquals("RECEIPT_RECEIVED", status(id, 0));
        assertTrue(heard(id).stream().anyMatch(h -> h.startsWith("out ") && h.contains(":Receipt")));
    }

    @Test
    public void processingErrorAsSoapFaultResponse() throws Exception {
        String id = send("pm-signals", "ErrorResponse", "SIG-RECEIVER");
        assertEquals("ERROR_RECEIVED", status(id, 0));
        // hear gives the receiver's copy its own id by inserting "-r" before "@", so
        // sig-123@example is stored a second time as sig-123-r@example.
        assertEquals("MESSAGE_IN_ERROR", status(id.replace("@", "-r@"), 0));
        // The fault comes back in the synchronous HTTP response, which hear records as "response
        // …" with the id rewritten back to the sender's form, so heard(id) finds it.
        assertTrue(heard(id).stream().anyMatch(h -> h.startsWith("response ") && h.contains(":Fault") && h.contains("errorCode=\"EBMS:0010\"")));
        assertTrue(errorRelatedTo(id, "EBMS:0010"));
    }

    @Test
    public void processingErrorAsCallbackToReceiverErrorsTo() throws Exception {
        String id = send("pm-signals", "ErrorCallback", "SIG-RECEIVER");
        assertEquals("ERROR_RECEIVED", status(id, 0));
        assertTrue(heard(id).stream().anyMatch(h -> h.startsWith("out ") && h.contains("errorCode=\"EBMS:0010\"")));
    }

    @Test
    public void sendToClosedPortStoresConnectionFailure() throws Exception {
        // Not built through send, because send asserts that the output has no error. Here the
        // submit result is not checked; only the stored Error document is.
        String id = "sig-" + System.nanoTime() + "@example";
        invoke("wm.ip.estd.as4.msh:submit", submit(id, "pm-signals", "Closed", "SIG-RECEIVER"));
        assertTrue(errorRelatedTo(id, "EBMS:0005"));
    }

    @Test
    public void multihopForwardsUnchangedToRoutingTableDestination() throws Exception {
        String table = FileUtils.readFileToString(ROUTING_TABLE, StandardCharsets.UTF_8);
        // The key is from and to party joined by "_", the same form as in MultihopTest. The "?far"
        // query makes hear only record the request and answer 202.
        FileUtils.write(ROUTING_TABLE, table + "\nSIG-SENDER_SIG-FAR=http://127.0.0.1:" + other.getAddress().getPort() + "/msh?far\n", StandardCharsets.UTF_8);
        try {
            String id = send("pm-hop", "Hop", "SIG-FAR");
            // Index 1 selects the second stored user message with this id, not the first.
            assertEquals("ROUTED", status(id, 1));
            // Takes the first stored document of any type with this id and decodes its "SOAP
            // Envelope" part as UTF-8.
            String sent = new String(documents().stream().filter(d -> id.equals(d.getDocumentId())).findFirst().get()
                    .getContentPart("SOAP Envelope").getBytes(), StandardCharsets.UTF_8);
            // Drops whatever precedes the envelope's start tag, so only the envelope itself is
            // compared with what was forwarded.
            String envelope = sent.substring(sent.indexOf("<soapenv:Envelope"));
            List<String> forwarded = heard(id);
            assertEquals(1, forwarded.size());
            assertTrue(forwarded.get(0).startsWith("far ") && forwarded.get(0).contains(PAYLOAD) && envelope.contains("/part2/200811/nextmsh\""));
            // A limit of -1 keeps trailing empty strings, so the number of pieces minus one equals
            // the number of occurrences. An envelope present once gives 2 pieces and thus 1,
            // meaning the stored envelope was forwarded unchanged exactly once.
            assertEquals(1, forwarded.get(0).split(Pattern.quote(envelope), -1).length - 1);
        } finally {
            // Done in finally so the table is restored even when an assertion fails, and later
            // tests see the original routes.
            FileUtils.write(ROUTING_TABLE, table, StandardCharsets.UTF_8);
        }
    }

    /** Submits one attachment with this P-Mode, action and To party; returns the message id. */
    private static String send(String pmodeId, String action, String toPartyId) throws Exception {
        // nanoTime keeps ids distinct between tests in one JVM. The "sig-<digits>@" form is what
        // hear's regular expressions rewrite.
        String id = "sig-" + System.nanoTime() + "@example";
        assertNull(ValuesEmulator.get(invoke("wm.ip.estd.as4.msh:submit", submit(id, pmodeId, action, toPartyId)), "error"));
        return id;
    }

    /**
     * Alternating keys and values for TestHome.invoke. partInfo and partContent are parallel
     * arrays with one entry each, so part note@example gets the PAYLOAD stream.
     */
    private static Object[] submit(String id, String pmodeId, String action, String toPartyId) {
        IData part = IDataFactory.create();
        ValuesEmulator.put(part, "id", "note@example");
        ValuesEmulator.put(part, "type", "MIME PART");
        return new Object[] {"messageId", id, "fromPartyId", "SIG-SENDER", "fromPartyIdType", "DUNS", "toPartyId", toPartyId,
                "toPartyIdType", "GLN", "pmodeId", pmodeId, "service", "urn:example:signals", "action", action,
                "partInfo", new IData[] {part}, "partContent", new Object[] {new ByteArrayInputStream(PAYLOAD.getBytes(StandardCharsets.UTF_8))}};
    }

    /** User status of the n-th stored user message with this id, once it has left the sending states (5 s at most). */
    private static String status(String id, int n) throws Exception {
        String status = null;
        // Polls every 50 ms for up to 5000 ms. The sleep is the loop's update step, so it runs
        // only after a check that did not break out.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            List<BizDocEnvelope> docs = documents().stream()
                    .filter(d -> id.equals(d.getDocumentId()) && TNConstants.DOCTYPE_USERMESSAGE.equals(d.getDocType().getName()))
                    .collect(Collectors.toList());
            // Null while fewer than n + 1 matching user messages are stored yet.
            status = docs.size() > n ? docs.get(n).getUserStatus() : null;
            // Statuses starting with SEN or WAIT count as still in progress. On timeout the last
            // status seen is returned, which may be null or a sending state, so the caller's
            // assertEquals shows it.
            if (status != null && !status.startsWith("SEN") && !status.startsWith("WAIT")) {
                break;
            }
        }
        return status;
    }

    /** True when an Error document with this code is related to a stored document with this id. */
    private static boolean errorRelatedTo(String id, String code) throws Exception {
        List<BizDocEnvelope> docs = documents();
        // Each relation is read as r[0] = the Error document's internal id and r[1] = the related
        // document's internal id. A relation matches when r[1] belongs to a document with this id
        // and r[0] is an Error document whose SOAP Envelope contains the code.
        return Store.relations().stream().anyMatch(r -> docs.stream().anyMatch(d -> d.getInternalId().equals(r[1]) && id.equals(d.getDocumentId()))
                && docs.stream().anyMatch(d -> d.getInternalId().equals(r[0]) && TNConstants.DOCTYPE_ERROR.equals(d.getDocType().getName())
                        && new String(d.getContentPart("SOAP Envelope").getBytes(), StandardCharsets.UTF_8).contains(code)));
    }

    /** What the listener heard about this message id. */
    private static List<String> heard(String id) {
        // Streaming a synchronizedList needs a manual lock on the list; without it, a concurrent
        // add from a listener thread could make the stream fail.
        synchronized (heard) {
            return heard.stream().filter(h -> h.contains(id)).collect(Collectors.toList());
        }
    }

    /**
     * Keeps the request; "?far" (the next MSH of a multihop message) answers 202. "?in" and "?out" relay the request
     * to the AS4 endpoint and answer with its response: "?in" toward the receiver, as "&lt;id&gt;-r", "?out" back toward
     * the sender, as "&lt;id&gt;", so that the receiver's copy of a message is told apart from the sender's in the one
     * store (as two MSHs would have two).
     */
    private static void hear(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        // ISO-8859-1 maps every byte to one char and back, so binary MIME content survives the id
        // rewriting and re-encoding byte for byte.
        String body = new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        // On "in", sig-42@example becomes sig-42-r@example. On every other route, "-r" is removed,
        // so responses and callbacks carry the sender's id again.
        body = "in".equals(query) ? body.replaceAll("(sig-\\d+)@", "$1-r@") : body.replaceAll("(sig-\\d+)-r@", "$1@");
        // Recorded after rewriting, so a request on the "in" route is stored under the receiver's
        // id.
        heard.add(query + " " + body);
        int status = 202;
        byte[] response = new byte[0];
        // Only the "far" route skips the relay and answers 202 with an empty body.
        if (!"far".equals(query)) {
            // TestHome.port is the loopback port of the AS4 endpoint started by TestHome.start.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + TestHome.port + "/axis2/services/AS4Service").openConnection();
            connection.setDoOutput(true);
            // The original Content-Type is passed on so that the MIME boundary still matches the
            // body.
            connection.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.ISO_8859_1));
            }
            status = connection.getResponseCode();
            // For statuses of 400 and above the body is in the error stream, which may be null;
            // then response stays empty.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                String text = new String(in == null ? response : IOUtils.toByteArray(in), StandardCharsets.ISO_8859_1).replaceAll("(sig-\\d+)-r@", "$1@");
                heard.add("response " + text);
                response = text.getBytes(StandardCharsets.ISO_8859_1);
            }
            if (connection.getContentType() != null) {
                exchange.getResponseHeaders().set("Content-Type", connection.getContentType());
            }
        }
        // -1 tells HttpServer that there is no body; 0 would instead start a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(status, response.length > 0 ? response.length : -1);
        exchange.getResponseBody().write(response);
        exchange.close();
    }
}
