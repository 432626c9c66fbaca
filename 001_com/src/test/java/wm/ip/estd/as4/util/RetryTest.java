/*
 * Tests reception awareness: retries run by the scheduler until a receipt arrives, the attempts
 * run out or the retry is cancelled. P-Modes come from retrysplit.json, where ${silent} is the
 * port of a listener that accepts every request with 202 and keeps each request body. Tests submit
 * through submit(), then wait with TestHome.await or read statuses(). The number of times the
 * partner received a message is counted by its id in the stored bodies. submit is public and is
 * reused by SplitTest.
 */
package wm.ip.estd.as4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static wm.ip.estd.as4.TestHome.documents;
import static wm.ip.estd.as4.TestHome.await;
import static wm.ip.estd.as4.TestHome.statuses;
import static wm.ip.estd.as4.TestHome.invoke;

import com.sun.net.httpserver.HttpServer;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.util.retry.RAContainer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import wm.ip.estd.as4.TestHome;
import wm.tn.Store;

/** Reception awareness: retries by the scheduler's retryTask until a receipt comes, they run out or they are cancelled. */
public class RetryTest {
    /** A partner that accepts every message and answers nothing. */
    private static HttpServer silent;
    /**
     * Copy-on-write lets listener threads add bodies while the test thread streams the list
     * without locking.
     */
    private static final List<String> bodies = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port.
        silent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        silent.createContext("/silent", exchange -> {
            bodies.add(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            // 202 with -1 accepts the request with no body, so no receipt ever comes back.
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        silent.start();
        // Replaces ${silent} in retrysplit.json with the listener's port.
        TestHome.start("retrysplit.json", "silent", String.valueOf(silent.getAddress().getPort()));
    }

    @AfterClass
    public static void stop() {
        silent.stop(0);
    }

    @Test
    public void retriesUntilExhaustedThenMissingReceipt() throws Exception {
        String id = submit("pm-rs", "Silent", "silent".getBytes(StandardCharsets.UTF_8));
        BizDocEnvelope sent = documents().stream().filter(d -> id.equals(d.getDocumentId())).findFirst().get();
        // First waits until retrying has begun, then until an Error containing EBMS:0301 is
        // related to the sent document with relation type "Error" (r[2]).
        await(() -> sent.getUserStatus().startsWith("RETRYING:"));
        await(() -> {
            List<BizDocEnvelope> docs = documents();
            return Store.relations().stream().anyMatch(r -> r[1].equals(sent.getInternalId()) && r[2].equals("Error") && docs.stream()
                    .anyMatch(d -> d.getInternalId().equals(r[0]) && new String(d.getContent(), StandardCharsets.UTF_8).contains("EBMS:0301")));
        });
        // Three deliveries is the total the silent partner must have seen, first send and retries
        // together, before the attempts are exhausted.
        assertEquals("ATTEMPTS_EXHAUSTED", sent.getUserStatus());
        assertEquals(3, sends(id));
    }

    @Test
    public void receiptStopsTheRetries() throws Exception {
        String id = submit("pm-rs", "Answer", "answered".getBytes(StandardCharsets.UTF_8));
        // Exactly two documents carry this id, in storage order: one with RECEIPT_RECEIVED and one
        // with PROCESSED.
        assertEquals(Arrays.asList("RECEIPT_RECEIVED", "PROCESSED"), statuses(id));
        // The retry container is cached under the message id and holds the scheduler task id.
        // "false" from cancelTask means there was no task left to cancel after the receipt came
        // in.
        IData cancel = invoke("pub.scheduler:cancelTask", "taskID", ((RAContainer) CacheManager.getInstance().get(id)).getSchedulerID());
        assertEquals("false", ValuesEmulator.getString(cancel, "taskCancelled"));
    }

    @Test
    public void cancelRetry() throws Exception {
        String id = submit("pm-rs", "Hold", "held".getBytes(StandardCharsets.UTF_8));
        // The first cancel reports true and a second cancel of the same id reports false.
        assertEquals("true", ValuesEmulator.getString(invoke("wm.ip.estd.as4.util.retry:cancelRetry", "msgId", id), "taskCancelled"));
        assertEquals("false", ValuesEmulator.getString(invoke("wm.ip.estd.as4.util.retry:cancelRetry", "msgId", id), "taskCancelled"));
    }

    /** msh:submit of the payloads as attachments att-0@example, att-1@example, ... on this P-Mode and action; returns the message id. */
    public static String submit(String pmodeId, String action, byte[]... payloads) throws Exception {
        // The "msg-" prefix and nanoTime make ids distinct between tests.
        String id = "msg-" + System.nanoTime() + "@example";
        IData[] parts = new IData[payloads.length];
        Object[] contents = new Object[payloads.length];
        // Part i gets the id att-i@example and payloads[i] as its stream; partInfo and partContent
        // are parallel arrays.
        for (int i = 0; i < payloads.length; i++) {
            parts[i] = IDataFactory.create();
            ValuesEmulator.put(parts[i], "id", "att-" + i + "@example");
            ValuesEmulator.put(parts[i], "type", "MIME PART");
            contents[i] = new ByteArrayInputStream(payloads[i]);
        }
        assertNull(ValuesEmulator.get(invoke("wm.ip.estd.as4.msh:submit", "messageId", id, "fromPartyId", "RS-A", "fromPartyIdType", "DUNS",
                "toPartyId", "RS-B", "toPartyIdType", "GLN", "pmodeId", pmodeId, "service", "urn:example:rs", "action", action,
                "partInfo", parts, "partContent", contents), "error"));
        return id;
    }

    /** How many times the silent partner received this message. */
    private static long sends(String id) {
        // Counts every stored body that contains the id, so retries of the same message each count
        // once.
        return bodies.stream().filter(b -> b.contains(id)).count();
    }

}
