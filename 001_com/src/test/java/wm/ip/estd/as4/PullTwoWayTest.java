/*
 * Runs One-Way/Pull, Two-Way/Sync and Two-Way/PushPull exchanges through msh:submit, msh:sendPull
 * and the MPC utility services, checking document statuses in the shared store. Submits on pull
 * P-Modes are queued on an MPC, and contents() reads back the queued internal ids, which a pull or
 * clearMPC then removes. For Two-Way/Sync, Store.routeService points the processing rule at
 * answer(), and the ANSWER set decides which requests get a reply. errorSignal() finds the error
 * documents that reference a message and expects exactly the two copies of one signal.
 */
package wm.ip.estd.as4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static wm.ip.estd.as4.TestHome.documents;
import static wm.ip.estd.as4.TestHome.document;
import static wm.ip.estd.as4.TestHome.statuses;
import static wm.ip.estd.as4.TestHome.invoke;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.zallador.estd.ebms.util.EBMSConfig;
import com.zallador.estd.ebms.util.tn.TNConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import wm.tn.Store;

/** One-Way/Pull, Two-Way/Sync and Two-Way/PushPull exchanges of the MSH with its own AS4 endpoint. */
public class PullTwoWayTest {
    /**
     * The MPC that the pm-pt-pull P-Mode queues messages on.
     */
    private static final String MPC = "urn:example:mpc:pt-pull";
    private static final byte[] PAYLOAD = "payload: 1,2,3\n".getBytes(StandardCharsets.UTF_8);
    /** Requests that the processing rule {@link #answer} answers, each once. */
    private static final Set<String> ANSWER = ConcurrentHashMap.newKeySet();

    @BeforeClass
    public static void start() throws Exception {
        TestHome.start("pulltwoway.json");
    }

    @Test
    public void oneWayPullEmptyPullAndClearMPC() throws Exception {
        String id = submit("pm-pt-pull", "Deliver", null);
        // On a pull P-Mode the submit only queues the message; its QUEUED copy's internal id is
        // the sole MPC entry.
        assertArrayEquals(new String[] {document(id, "QUEUED").getInternalId()}, contents(MPC));
        assertNull(ValuesEmulator.get(invoke("wm.ip.estd.as4.msh:sendPull", "mpc", MPC), "error"));
        assertEquals(Arrays.asList("RECEIPT_RECEIVED", "PROCESSED"), statuses(id));
        assertArrayEquals(PAYLOAD, document(id, "PROCESSED").getContentPart("att-1@example").getBytes());
        // A successful pull removes the message from the MPC.
        assertEquals(0, contents(MPC).length);

        int stored = documents().size();
        // The MPC is now empty, so this pull gets an EBMS:0006 warning instead of a message.
        assertNull(ValuesEmulator.get(invoke("wm.ip.estd.as4.msh:sendPull", "mpc", MPC), "error"));
        String pull = documents().subList(stored, documents().size()).stream()
                .filter(d -> d.getDocType().getName().equals(TNConstants.DOCTYPE_PULLREQUEST)).findFirst().get().getDocumentId();
        assertTrue(errorSignal(pull).contains("errorCode=\"EBMS:0006\" severity=\"warning\""));

        submit("pm-pt-pull", "Deliver", null);
        submit("pm-pt-pull", "Deliver", null);
        String[] ids = contents(MPC);
        // Clearing one listed id leaves the other queued; clearing every listed id empties the
        // MPC.
        invoke("wm.ip.estd.as4.util.pull:clearMPC", "mpcName", MPC, "bizDocIDs", new String[] {ids[0]});
        assertArrayEquals(new String[] {ids[1]}, contents(MPC));
        invoke("wm.ip.estd.as4.util.pull:clearMPC", "mpcName", MPC, "bizDocIDs", contents(MPC));
        assertEquals(0, contents(MPC).length);
    }

    @Test
    public void pullSelectsByActionWithoutPModeAuthorizeSetting() throws Exception {
        String mpc = "urn:example:mpc:pt-select";
        String skipped = submit("pm-pt-select", "Skip", null);
        String picked = submit("pm-pt-select", "Pick", null);
        // Selects by the Action header element with the text "Pick"; the "Skip" message must stay
        // queued.
        IData[] items = {item("Action", "Pick")};
        assertNull(ValuesEmulator.get(invoke("wm.ip.estd.as4.msh:sendPull", "mpc", mpc, "simpleSelectionItems", items), "error"));
        assertArrayEquals(PAYLOAD, document(picked, "PROCESSED").getContentPart("att-1@example").getBytes());
        assertArrayEquals(new String[] {document(skipped, "QUEUED").getInternalId()}, contents(mpc));
    }

    @Test
    public void twoWaySyncReplyOnTheSameExchange() throws Exception {
        // Routes stored documents to answer(); reset in finally so other tests use the default
        // rule again.
        Store.routeService = "wm.ip.estd.as4.PullTwoWayTest:answer";
        try {
            String id = "msg-" + System.nanoTime() + "@example";
            // Registered before the submit so answer() already knows the id when the request
            // arrives.
            ANSWER.add(id);
            submit(id, "pm-pt-sync", "Ask", null);
            assertEquals(Arrays.asList("RESPONSE_RECEIVED", "PROCESSED"), statuses(id));
            // The reply carries the id "re-" plus the request id, and its sender's copy stays
            // SENT.
            assertEquals(Arrays.asList("SENT", "PROCESSED"), statuses("re-" + id));
            assertArrayEquals(PAYLOAD, document("re-" + id, "PROCESSED").getContentPart("att-1@example").getBytes());
        } finally {
            Store.routeService = null;
        }
    }

    @Test
    public void twoWaySyncWithoutReplyInTime() throws Exception {
        File config = new File("packages/WmAS4/config/config.cnf");
        File shortWait = new File("packages/WmAS4/config/short-wait.cnf");
        FileUtils.write(shortWait, FileUtils.readFileToString(config, StandardCharsets.UTF_8)
                .replaceAll("as4.twowaysync.requestTimeOut=\\d+", "as4.twowaysync.requestTimeOut=500"), StandardCharsets.UTF_8);
        EBMSConfig.init(shortWait.getPath());
        try {
            String id = submit("pm-pt-sync", "Ask", null);
            // Index 1 is the second stored copy of the request, which ends MESSAGE_IN_ERROR when
            // no reply comes in time.
            assertEquals("MESSAGE_IN_ERROR", statuses(id).get(1));
            assertTrue(errorSignal(id).contains("errorCode=\"EBMS:0004\" severity=\"failure\" refToMessageInError=\"" + id + "\""));
        } finally {
            // init(null) in finally reloads the normal configuration for the tests that follow.
            EBMSConfig.init(null);
        }
    }

    @Test
    public void twoWayPushPull() throws Exception {
        String id = submit("pm-pt-pushpull", "Request", null);
        assertEquals(Arrays.asList("SENT", "PROCESSED"), statuses(id));
        // A reply passes the request id as refToMessageId and no parties, and is queued on the
        // pushpull MPC until pulled.
        String reply = submit(null, "Reply", id);
        assertArrayEquals(new String[] {document(reply, "QUEUED").getInternalId()}, contents("urn:example:mpc:pt-pushpull"));
        assertNull(ValuesEmulator.get(invoke("wm.ip.estd.as4.msh:sendPull", "mpc", "urn:example:mpc:pt-pushpull"), "error"));
        assertArrayEquals(PAYLOAD, document(reply, "PROCESSED").getContentPart("att-1@example").getBytes());
        assertEquals(0, contents("urn:example:mpc:pt-pushpull").length);
    }

    /** The processing rule of the Two-Way/Sync test: answers the requests listed in ANSWER. */
    public static void answer(IData pipeline) throws Exception {
        // The processing rule hands over the stored document in the pipeline under "bizdoc".
        String id = ((BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc")).getDocumentId();
        // remove() is true only once per id, so the reply's own processing or any other document
        // triggers no further answer.
        if (ANSWER.remove(id)) {
            invoke("wm.ip.estd.as4.msh:userMessageSubmit", "refToMessageId", id, "messageId", "re-" + id, "service", "urn:example:pt",
                    "action", "Answer", "partInfo", new IData[] {part()}, "partContent", new Object[] {new ByteArrayInputStream(PAYLOAD)});
        }
    }

    /**
     * The error signal about this message: sent by the responding side, then stored by the requesting side (whose copy
     * stays MESSAGE_IN_ERROR here, as the one store also holds the responder's copy of the referenced message).
     */
    private static String errorSignal(String refToMessageId) throws Exception {
        // Reads the first content part of each stored error document as text and keeps those
        // naming this id in RefToMessageId.
        List<String> errors = documents().stream().filter(d -> d.getDocType().getName().equals(TNConstants.DOCTYPE_ERROR))
                .map(d -> new String(d.getContentParts()[0].getBytes(), StandardCharsets.UTF_8))
                .filter(envelope -> envelope.contains("RefToMessageId>" + refToMessageId + "<")).collect(Collectors.toList());
        // Exactly two copies of one signal are expected; index 1 is the one stored second.
        assertEquals(2, errors.size());
        return errors.get(1);
    }

    private static String[] contents(String mpc) throws Exception {
        // getMPCContents returns the queued internal ids under "bizDocIDs".
        return (String[]) ValuesEmulator.get(invoke("wm.ip.estd.as4.util.pull:getMPCContents", "mpcName", mpc), "bizDocIDs");
    }

    private static String submit(String pmodeId, String action, String refToMessageId) throws Exception {
        return submit("msg-" + System.nanoTime() + "@example", pmodeId, action, refToMessageId);
    }

    /** msh:submit of one attachment, a request from PT-A to PT-B or a reply (parties from the request); returns the id. */
    private static String submit(String id, String pmodeId, String action, String refToMessageId) throws Exception {
        // A null refToMessageId marks a request, which gets the PT-A and PT-B parties; a reply
        // sends null parties.
        boolean request = refToMessageId == null;
        assertNull(ValuesEmulator.get(invoke("wm.ip.estd.as4.msh:submit", "messageId", id, "refToMessageId", refToMessageId,
                "fromPartyId", request ? "PT-A" : null, "fromPartyIdType", request ? "DUNS" : null, "toPartyId", request ? "PT-B" : null,
                "toPartyIdType", request ? "GLN" : null, "pmodeId", pmodeId, "service", "urn:example:pt", "action", action,
                "partInfo", new IData[] {part()}, "partContent", new Object[] {new ByteArrayInputStream(PAYLOAD)}), "error"));
        return id;
    }

    /** A selection item: the header element of this name with this text and no attributes. */
    private static IData item(String element, String value) {
        IData item = IDataFactory.create();
        ValuesEmulator.put(item, "element", element);
        ValuesEmulator.put(item, "elementvalue", value);
        ValuesEmulator.put(item, "attributeList", new IData[0]);
        return item;
    }

    private static IData part() {
        IData part = IDataFactory.create();
        ValuesEmulator.put(part, "id", "att-1@example");
        ValuesEmulator.put(part, "type", "MIME PART");
        return part;
    }

}
