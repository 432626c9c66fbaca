/*
 * Sends One-Way/Push user messages through msh:submit on the pm-push and pm-push-gzip P-Modes and
 * inspects what TestHome.documents() holds afterwards. Sender and receiver share one store, so
 * each message id normally appears twice: the sender's copy, then the receiver's PROCESSED copy.
 * The submit helpers build the pipeline of partInfo entries (from part()) with a parallel
 * partContent array of streams. Content is checked byte for byte against the ATTACHMENT and BODY
 * constants, and receipts are linked to sent documents through Store.relations().
 */
package wm.ip.estd.as4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static wm.ip.estd.as4.TestHome.documents;
import static wm.ip.estd.as4.TestHome.invoke;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.zallador.estd.ebms.throttlingFramework.TaskExecutor;
import com.zallador.estd.ebms.util.tn.TNConstants;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import wm.tn.Store;

/** One-Way/Push user messages that the MSH sends to its own AS4 endpoint, through msh:submit. */
public class OneWayPushTest {
    /**
     * Compared byte for byte against the received copy's "att-1@example" part.
     */
    private static final byte[] ATTACHMENT = "attachment: 1,2,3\n".getBytes(StandardCharsets.UTF_8);
    /**
     * Sent as the SOAP BODY part; the receiver stores it under the content part name "SOAP Body".
     */
    private static final byte[] BODY = "<order xmlns=\"urn:example:order\"><item>42</item></order>".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void start() throws Exception {
        TestHome.start("push.json");
    }

    @Test
    public void startupRegistersTypesRuleAndTaskExecutor() throws Exception {
        // Each of the seven document type names must be registered in the store after startup.
        for (String type : new String[] {TNConstants.DOCTYPE_USERMESSAGE, TNConstants.DOCTYPE_ERROR, TNConstants.DOCTYPE_RECEIPT,
                TNConstants.DOCTYPE_PULLREQUEST, TNConstants.DOCTYPE_BUNDLED, TNConstants.DOCTYPE_SOAPFAULT, TNConstants.DOCTYPE_MESSAGEFRAGMENT}) {
            assertNotNull(type, Store.type(type));
        }
        // The service returns its answer as the string "true", not a Boolean.
        assertEquals("true", ValuesEmulator.getString(invoke("wm.tn.route:containsRuleName", "ruleName", "AS4 Default Rule"), "result"));
        assertTrue(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals(TaskExecutor.class.getName())));
    }

    @Test
    public void twoPartsWithReceiptAsResponse() throws Exception {
        String id = send("Submit");
        // Two documents share the id, in storage order: the sender's copy (status
        // RECEIPT_RECEIVED) and then the receiver's (PROCESSED).
        assertEquals(Arrays.asList("RECEIPT_RECEIVED", "PROCESSED"), statuses(d -> id.equals(d.getDocumentId())));
        BizDocEnvelope received = documents().stream()
                .filter(d -> id.equals(d.getDocumentId()) && "PROCESSED".equals(d.getUserStatus())).findFirst().get();
        assertArrayEquals(ATTACHMENT, received.getContentPart("att-1@example").getBytes());
        assertArrayEquals(BODY, received.getContentPart("SOAP Body").getBytes());
        List<BizDocEnvelope> stored = documents();
        BizDocEnvelope sent = stored.stream()
                .filter(d -> id.equals(d.getDocumentId()) && "RECEIPT_RECEIVED".equals(d.getUserStatus())).findFirst().get();
        // A relation pairs r[0], the related document, with r[1], the sent one; the test needs
        // some relation whose r[0] is a stored receipt.
        assertTrue(Store.relations().stream().anyMatch(r -> r[1].equals(sent.getInternalId())
                && stored.stream().anyMatch(d -> d.getInternalId().equals(r[0]) && d.getDocType().getName().equals(TNConstants.DOCTYPE_RECEIPT))));
    }

    @Test
    public void missingToPartyIdOrPartIdIsAnErrorAndSendsNothing() throws Exception {
        int stored = documents().size();
        // A null toPartyId is expected to yield an error code ending ".3017"; the next call
        // instead passes a null attachment part id and expects ".3019".
        assertTrue(code(submit(null, "Submit", null, "att-1@example")).endsWith(".3017"));
        assertTrue(code(submit(null, "Submit", "RECEIVER-1", null)).endsWith(".3019"));
        // An unchanged store size shows that neither rejected submit stored a document.
        assertEquals(stored, documents().size());
    }

    @Test
    public void externalReferenceIsFetchedOnlyFromTheWeb() throws Exception {
        byte[] catalog = "<catalog xmlns=\"urn:example:catalog\"/>".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the OS choose a free port, and the loopback address keeps the server local.
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/ref", exchange -> {
            // Declaring the exact length sends a fixed-length body rather than a chunked one.
            exchange.sendResponseHeaders(200, catalog.length);
            exchange.getResponseBody().write(catalog);
            exchange.close();
        });
        web.start();
        try {
            String id = "msg-" + System.nanoTime() + "@example";
            assertNull(ValuesEmulator.get(submit(id, "Notify", "http://127.0.0.1:" + web.getAddress().getPort() + "/ref/catalog.xml"), "error"));
            BizDocEnvelope received = documents().stream()
                    .filter(d -> id.equals(d.getDocumentId()) && "PROCESSED".equals(d.getUserStatus())).findFirst().get();
            // The fetched content is stored under the reference's file name without its extension:
            // "catalog" for /ref/catalog.xml.
            assertArrayEquals(catalog, received.getContentPart("catalog").getBytes());
        } finally {
            web.stop(0);
        }
        // Written relative to the working directory, so its file: URI points into the server home.
        File local = new File("local-file.txt");
        FileUtils.write(local, "a file of the server", StandardCharsets.UTF_8);
        int stored = documents().size();
        // A file: reference must be rejected with an error instead of being read from the server's
        // disk.
        assertNotNull(ValuesEmulator.get(submit("msg-" + System.nanoTime() + "@example", "Notify", local.toURI().toString()), "error"));
        // Only documents stored after the count are checked; none may carry the file's content as
        // a "local-file" part.
        assertTrue(documents().subList(stored, documents().size()).stream()
                .allMatch(d -> d.getContentPart("local-file") == null));
    }

    @Test
    public void compressedAttachmentAndOneWhoseSourceBreaksOff() throws Exception {
        String id = "msg-" + System.nanoTime() + "@example";
        // pm-push-gzip is the P-Mode that compresses attachments; the round trip must restore the
        // original bytes.
        assertNull(ValuesEmulator.get(submitCompressed(id, new ByteArrayInputStream(ATTACHMENT)), "error"));
        assertArrayEquals(ATTACHMENT, documents().stream().filter(d -> id.equals(d.getDocumentId()) && "PROCESSED".equals(d.getUserStatus()))
                .findFirst().get().getContentPart("att-1@example").getBytes());
        // Yields all of ATTACHMENT and then throws on the first read of the second stream, so the
        // failure arrives after partial data.
        InputStream breaksOff = new SequenceInputStream(new ByteArrayInputStream(ATTACHMENT), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("the source broke off");
            }
        });
        String broken = "msg-" + System.nanoTime() + "@example";
        assertNotNull(ValuesEmulator.get(submitCompressed(broken, breaksOff), "error"));
        // The failed submit must leave no PROCESSED copy on the receiving side.
        assertFalse(documents().stream().anyMatch(d -> broken.equals(d.getDocumentId()) && "PROCESSED".equals(d.getUserStatus())));
    }

    @Test
    public void legWithoutReceipt() throws Exception {
        String id = send("Notify");
        // With no receipt on this leg, the sender's copy stays SENT.
        assertEquals(Arrays.asList("SENT", "PROCESSED"), statuses(d -> id.equals(d.getDocumentId())));
    }

    @Test
    public void timestampIsUtcWhateverTheServersTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // GMT+05:00 puts local time five hours (18,000,000 ms) away from UTC, far outside the
        // 60-second tolerance below.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        long sent = System.currentTimeMillis();
        String id;
        try {
            id = send("Notify");
        } finally {
            // Restored in finally so the changed default zone cannot affect other tests.
            TimeZone.setDefault(zone);
        }
        String envelope = new String(documents().stream().filter(d -> id.equals(d.getDocumentId())).findFirst().get()
                .getContentPart("SOAP Envelope").getBytes(), StandardCharsets.UTF_8);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The regex takes the text of the first element whose name ends in ":Timestamp"; parse
        // reads only the leading pattern, so any fraction or zone suffix after the seconds is
        // ignored and the value is read as UTC.
        long stamped = utc.parse(envelope.replaceFirst("(?s).*?:Timestamp>([^<]*)<.*", "$1")).getTime();
        assertTrue(Math.abs(stamped - sent) < 60000);
    }

    /** Submits the two payloads to RECEIVER-1 with this action; returns the message id. */
    private static String send(String action) throws Exception {
        // nanoTime keeps ids unique across calls within the shared store.
        String id = "msg-" + System.nanoTime() + "@example";
        assertNull(ValuesEmulator.get(submit(id, action, "RECEIVER-1", "att-1@example"), "error"));
        return id;
    }

    /** msh:submit of this attachment content on the P-Mode that compresses attachments. */
    private static IData submitCompressed(String id, InputStream attachment) throws Exception {
        return invoke("wm.ip.estd.as4.msh:submit", "messageId", id, "fromPartyId", "SENDER-1", "fromPartyIdType", "DUNS",
                "toPartyId", "RECEIVER-1", "toPartyIdType", "GLN", "pmodeId", "pm-push-gzip", "service", "urn:example:svc",
                "action", "Notify", "partInfo", new IData[] {part("att-1@example", "MIME PART")}, "partContent", new Object[] {attachment});
    }

    /** msh:submit of the attachment and an external reference to this address. */
    private static IData submit(String id, String action, String reference) throws Exception {
        // partContent holds a stream only for the MIME part; the external reference part carries
        // just its address as the id.
        return invoke("wm.ip.estd.as4.msh:submit", "messageId", id, "fromPartyId", "SENDER-1", "fromPartyIdType", "DUNS",
                "toPartyId", "RECEIVER-1", "toPartyIdType", "GLN", "pmodeId", "pm-push", "service", "urn:example:svc", "action", action,
                "partInfo", new IData[] {part("att-1@example", "MIME PART"), part(reference, "EXTERNAL REFERENCE")},
                "partContent", new Object[] {new ByteArrayInputStream(ATTACHMENT)});
    }

    /** msh:submit of an attachment with this part id and a "SOAP BODY" part. */
    private static IData submit(String id, String action, String toPartyId, String attachmentId) throws Exception {
        // toPartyId and attachmentId go through unchanged, even when null, so callers can omit
        // them to provoke errors; the SOAP BODY part has a null id.
        return invoke("wm.ip.estd.as4.msh:submit", "messageId", id, "fromPartyId", "SENDER-1", "fromPartyIdType", "DUNS",
                "toPartyId", toPartyId, "toPartyIdType", "GLN", "pmodeId", "pm-push", "service", "urn:example:svc", "action", action,
                "partInfo", new IData[] {part(attachmentId, "MIME PART"), part(null, "SOAP BODY")},
                "partContent", new Object[] {new ByteArrayInputStream(ATTACHMENT), new ByteArrayInputStream(BODY)});
    }

    private static IData part(String id, String type) {
        IData part = IDataFactory.create();
        ValuesEmulator.put(part, "id", id);
        ValuesEmulator.put(part, "type", type);
        return part;
    }

    private static String code(IData pipeline) {
        return ValuesEmulator.getString((IData) ValuesEmulator.get(pipeline, "error"), "code");
    }

    /** User statuses of the stored documents that match, in the order they were stored. */
    private static List<String> statuses(Predicate<BizDocEnvelope> match) throws Exception {
        // Order follows documents(), so for one id the sender's copy comes before the receiver's.
        return documents().stream().filter(match).map(BizDocEnvelope::getUserStatus).collect(Collectors.toList());
    }
}
