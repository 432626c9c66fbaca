/*
 * Checks that the package's admin shutdown and startup services stop and restart the TaskExecutor
 * thread, and that a restart picks up a rewritten config.cnf. restart() shuts down, waits until no
 * thread runs the executor, writes the file and starts again. The large-payload and HTTPS-port
 * tests each restart with a changed config and restore the shipped text in a finally block, so
 * later tests see the original settings. PortRegistry's keys and the Axis2 context properties are
 * static state shared across tests, so they are also reset.
 */
package wm.ip.estd.as4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static wm.ip.estd.as4.TestHome.documents;
import static wm.ip.estd.as4.TestHome.await;
import static wm.ip.estd.as4.TestHome.invoke;
import static wm.ip.estd.as4.util.RetryTest.submit;

import com.wm.app.b2b.server.wss.PortRegistry;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.zallador.estd.ebms.AdminImpl;
import com.zallador.estd.ebms.throttlingFramework.TaskExecutor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** admin:shutdown and a restart of the package, and the large payload handling that the start configures. */
public class LifecycleTest {
    /**
     * Relative path, resolved against the working directory; every restart() overwrites this file.
     */
    private static final File CONFIG = new File("packages/WmAS4/config/config.cnf");

    @BeforeClass
    public static void start() throws Exception {
        TestHome.start("retrysplit.json", "silent", "0");
    }

    @Test
    public void shutdownStopsTheTaskExecutor() throws Exception {
        invoke("wm.ip.estd.as4.admin:shutdown");
        try {
            // Startup sits in the finally block, so a failed wait still leaves a running executor
            // for the other tests in the class.
            await(() -> !executorRuns());
        } finally {
            invoke("wm.ip.estd.as4.admin:startup");
        }
        // Waiting here proves startup actually brings the executor loop back, not just that the
        // call returned.
        await(LifecycleTest::executorRuns);
    }

    @Test
    public void largePayloadThroughReservations() throws Exception {
        String shipped = FileUtils.readFileToString(CONFIG, StandardCharsets.UTF_8);
        // replace() only flips the exact text "as4.payload.large.enable=false"; if the shipped
        // file spells it differently, the restart runs with the config unchanged.
        restart(shipped.replace("as4.payload.large.enable=false", "as4.payload.large.enable=true"));
        try {
            byte[] large = new byte[100000];
            for (int i = 0; i < large.length; i++) {
                // The cast keeps the low 8 bits, so the content varies (i=9 gives 279, stored as
                // 23) and a shifted or truncated copy fails the array comparison.
                large[i] = (byte) (i * 31);
            }
            byte[] small = "small".getBytes(StandardCharsets.UTF_8);
            // The file count is taken before the submit, so the final assertion checks that
            // exactly one new file appeared.
            int cached = inboundFiles();
            String id = submit("pm-rs", "Large", large, small);
            BizDocEnvelope received = documents().stream().filter(d -> id.equals(d.getDocumentId()) && "PROCESSED".equals(d.getUserStatus())).findFirst().get();
            // The large part is read through its storage reference stream, while the small one
            // comes straight from getBytes.
            assertArrayEquals(large, IOUtils.toByteArray(received.getContentPart("att-0@example").getStorageRef().getInputStream()));
            assertArrayEquals(small, received.getContentPart("att-1@example").getBytes());
            assertEquals("only the attachment over the threshold is cached in a file", cached + 1, inboundFiles());
        } finally {
            restart(shipped);
            for (String key : new String[] {"cacheAttachments", "attachmentDIR", "sizeThreshold"}) {
                // Removing these attachment-caching keys from the shared Axis2 configuration
                // context keeps later tests from running with them.
                AdminImpl.getAxisConfigContext().removeProperty(key);
            }
        }
    }

    @Test
    public void startupAddsHttpsPortKeysToTheRegisteredOnes() throws Exception {
        String shipped = FileUtils.readFileToString(CONFIG, StandardCharsets.UTF_8);
        PortRegistry.setHttpsPortKey(new String[] {"HTTPSListener@5543"});
        // Expected result: the preset key stays first, "rg1:5443" becomes
        // "HTTPSListener@5443@rg1", and the non-primary port 8443 becomes "HTTPSListener@8443".
        restart(shipped + "\nas4.rg.https.url=rg1:5443\nas4.nonprimary.httpsPorts=8443\n");
        try {
            assertArrayEquals(new String[] {"HTTPSListener@5543", "HTTPSListener@5443@rg1", "HTTPSListener@8443"}, PortRegistry.getHttpsPortKey());
        } finally {
            restart(shipped);
            // Resets the static registry so no preset key leaks into other tests.
            PortRegistry.setHttpsPortKey(new String[0]);
        }
    }

    /** Stops the package, writes its config file and starts it again. */
    private static void restart(String config) throws Exception {
        invoke("wm.ip.estd.as4.admin:shutdown");
        // The config is written only once no thread runs the executor loop.
        await(() -> !executorRuns());
        FileUtils.write(CONFIG, config, StandardCharsets.UTF_8);
        invoke("wm.ip.estd.as4.admin:startup");
    }

    /** How many attachments Axis2 has cached in files. */
    private static int inboundFiles() {
        String[] files = new File("packages/WmAS4/attachments/inbound").list();
        // File.list() returns null when the directory does not exist, which counts as zero files.
        return files == null ? 0 : files.length;
    }

    /** Whether a thread runs the task executor's loop. */
    private static boolean executorRuns() {
        // Scans every live thread's stack for a frame whose class name equals TaskExecutor
        // exactly; frames of nested classes do not match.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals(TaskExecutor.class.getName()));
    }
}
