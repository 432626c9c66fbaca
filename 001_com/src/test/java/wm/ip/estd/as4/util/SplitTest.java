/*
 * Checks fragmentation on the pm-rs-split P-Mode from retrysplit.json, with ${silent} set to "0"
 * because no silent partner is needed here. splitAndJoin submits a binary and a text attachment
 * and waits until a joined user message is PROCESSED. It then compares both attachments byte for
 * byte and checks that the complete group can be listed and cleared. The second test puts a plain
 * file where the fragments folder belongs, so splitting fails at send time.
 */
package wm.ip.estd.as4.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static wm.ip.estd.as4.TestHome.documents;
import static wm.ip.estd.as4.TestHome.await;
import static wm.ip.estd.as4.TestHome.statuses;
import static wm.ip.estd.as4.TestHome.invoke;
import static wm.ip.estd.as4.util.RetryTest.submit;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.zallador.estd.ebms.util.tn.TNConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import wm.ip.estd.as4.TestHome;

/** A P-Mode with splitting sends a user message as fragments; the receiving MSH joins them. */
public class SplitTest {

    @BeforeClass
    public static void start() throws Exception {
        TestHome.start("retrysplit.json", "silent", "0");
    }

    @Test
    public void splitAndJoin() throws Exception {
        // Each byte is i * 7 truncated to 8 bits; for example, i = 37 gives 259 and stores 3.
        // Since 7 is odd, every 256 indices cover all 256 byte values.
        byte[] binary = new byte[4000];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = (byte) (i * 7);
        }
        // The CRLF line ends check that text content is joined without changing line breaks.
        byte[] text = "line 1\r\nline 2\r\n".getBytes(StandardCharsets.UTF_8);
        String id = submit("pm-rs-split", "Split", binary, text);
        await(() -> joined(id).isPresent());
        // The sender's copy ends FRAGMENTED and the joined copy on the receiver's side ends
        // PROCESSED.
        assertEquals(Arrays.asList("FRAGMENTED", "PROCESSED"), statuses(id));
        BizDocEnvelope doc = joined(id).get();
        assertArrayEquals(binary, doc.getContentPart("att-0@example").getBytes());
        assertArrayEquals(text, doc.getContentPart("att-1@example").getBytes());
        // The group of a split message is listed under the message id.
        String[] groups = (String[]) ValuesEmulator.get(invoke("wm.ip.estd.as4.util.split:getGroupList", "status", "complete"), "groupIds");
        assertTrue(Arrays.asList(groups).contains(id));
        // After clearGroup the id is no longer among the complete groups.
        invoke("wm.ip.estd.as4.util.split:clearGroup", "status", "complete", "groupIds", new String[] {id});
        groups = (String[]) ValuesEmulator.get(invoke("wm.ip.estd.as4.util.split:getGroupList", "status", "complete"), "groupIds");
        assertFalse(Arrays.asList(groups).contains(id));
    }

    @Test
    public void splitThatCannotWriteTheMessageFileIsASendError() throws Exception {
        // a file stands where the folder of the message files belongs
        File fragments = new File("packages/WmAS4/Temp/fragments");
        // deleteDirectory does nothing when the path is absent; the write then leaves a plain file
        // at the folder's path.
        FileUtils.deleteDirectory(fragments);
        FileUtils.write(fragments, "no folder", StandardCharsets.UTF_8);
        try {
            String id = "msg-" + System.nanoTime() + "@example";
            IData part = IDataFactory.create();
            ValuesEmulator.put(part, "id", "att-0@example");
            ValuesEmulator.put(part, "type", "MIME PART");
            IData out = invoke("wm.ip.estd.as4.msh:submit", "messageId", id, "fromPartyId", "RS-A", "fromPartyIdType", "DUNS",
                    "toPartyId", "RS-B", "toPartyIdType", "GLN", "pmodeId", "pm-rs-split", "service", "urn:example:rs", "action", "Split",
                    "partInfo", new IData[] {part}, "partContent", new Object[] {new ByteArrayInputStream(new byte[4000])});
            // The submit reports an error, and the only stored document with this id is in
            // SEND_ERROR.
            assertNotNull(ValuesEmulator.get(out, "error"));
            assertEquals(Arrays.asList("SEND_ERROR"), statuses(id));
        } finally {
            // Removing the file lets later tests create the fragments folder again.
            fragments.delete();
        }
    }

    /** The user message that the receiver joined from the fragments. */
    private static Optional<BizDocEnvelope> joined(String id) throws Exception {
        // The joined message is the one with this id that is a user message in PROCESSED state.
        return documents().stream().filter(d -> id.equals(d.getDocumentId()) && "PROCESSED".equals(d.getUserStatus())
                && d.getDocType().getName().equals(TNConstants.DOCTYPE_USERMESSAGE)).findFirst();
    }
}
