/*
 * Runs signed, signed-and-encrypted and username-token AS4 exchanges through msh:submit on the
 * security P-Modes, checking stored envelopes in the shared store. start() creates the sec.p12 key
 * store with keytool before the server starts, and PASSWORD is the store, key and crypto password
 * throughout. The untrusted-signature test re-signs a stored envelope with a separate rogue key
 * and posts it straight to the AS4 endpoint over HTTP. digests() pulls ds:DigestValue texts out of
 * envelopes so a receipt's non-repudiation information can be compared with the original
 * signature.
 */
package wm.ip.estd.as4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.zallador.estd.ebms.util.MessageConstants;
import com.zallador.estd.ebms.util.tn.TNConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.components.crypto.CryptoFactory;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.apache.ws.security.util.XMLUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wm.tn.Store;

/** Signed, encrypted and username-token exchanges of the MSH with its own AS4 endpoint; the keys are made here with keytool. */
public class SecurityTest {
    /**
     * Used as keytool's store and key password and as the Merlin keystore password when signing.
     */
    private static final String PASSWORD = "sec-store-1";
    private static final byte[] BODY = "<order xmlns=\"urn:example:sec\"><item>7</item></order>".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void start() throws Exception {
        // The key store must exist before the server is started.
        keytool("sec.p12", "sec");
        TestHome.start("security.json");
    }

    @Test
    public void signedMessageAndTheNonRepudiationOfItsReceipt() throws Exception {
        String id = submit("pm-sec-push", "Signed");
        assertEquals(Arrays.asList("RECEIPT_RECEIVED", "PROCESSED"), statuses(id));
        BizDocEnvelope sent = document(id, "RECEIPT_RECEIVED");
        // The DigestValues under ds:SignedInfo in the sender's secured envelope, in document
        // order.
        List<String> signed = digests(part(sent, "Secured SOAP Envelope"), MessageConstants.DS_NS, "SignedInfo");
        // The receipt is the document whose relation has it as r[0] and the sent copy as r[1].
        BizDocEnvelope receipt = documents().stream().filter(d -> Store.relations().stream()
                .anyMatch(r -> r[0].equals(d.getInternalId()) && r[1].equals(sent.getInternalId()))).findFirst().get();
        assertEquals(TNConstants.DOCTYPE_RECEIPT, receipt.getDocType().getName());
        assertEquals("PROCESSED", receipt.getUserStatus());
        // Without this check, two empty digest lists would pass the comparison below.
        assertFalse(signed.isEmpty());
        // The receipt must repeat the same digests, in the same order, under its
        // MessagePartNRInformation elements.
        assertEquals(signed, digests(part(receipt, "SOAP Envelope"), MessageConstants.EBBP_NS, "MessagePartNRInformation"));
    }

    @Test
    public void signedAndEncryptedMessage() throws Exception {
        String id = submit("pm-sec-push", "Sealed");
        assertEquals(Arrays.asList("RECEIPT_RECEIVED", "PROCESSED"), statuses(id));
        String secured = part(document(id, "RECEIPT_RECEIVED"), "Secured SOAP Envelope");
        // The secured envelope must hold EncryptedData and must not show the body's item in plain
        // text.
        assertTrue(secured.contains("EncryptedData") && !secured.contains("<item>7</item>"));
        // decrypted, the body keeps the envelope's namespace declarations
        String received = part(document(id, "PROCESSED"), "SOAP Body");
        // Only the start and the end are compared, so extra declarations after the first xmlns do
        // not fail the check.
        assertTrue(received.startsWith("<order xmlns=\"urn:example:sec\"") && received.endsWith("><item>7</item></order>"));
    }

    @Test
    public void usernameTokenPlainAndHashedAuthorizePullRequests() throws Exception {
        // Each case names the P-Mode and MPC suffix, and the password type text expected in the
        // pull request's token.
        for (String[] c : new String[][] {{"plain", "#PasswordText"}, {"hashed", "#PasswordDigest"}}) {
            String id = submit("pm-sec-" + c[0], "Pulled");
            // Counted before the pull, so the search below sees only documents that the pull
            // stored.
            int stored = documents().size();
            assertNull(ValuesEmulator.get(invoke("wm.ip.estd.as4.msh:sendPull", "mpc", "urn:example:mpc:sec-" + c[0]), "error"));
            assertArrayEquals(BODY, document(id, "PROCESSED").getContentPart("SOAP Body").getBytes());
            BizDocEnvelope pull = documents().subList(stored, documents().size()).stream()
                    .filter(d -> d.getDocType().getName().equals(TNConstants.DOCTYPE_PULLREQUEST)).findFirst().get();
            // The message argument names the failing case.
            assertTrue(c[0], part(pull, "Secured SOAP Envelope").contains(c[1]));
        }
    }

    @Test
    public void signatureByAKeyTheReceiverDoesNotTrustIsEBMS0101() throws Exception {
        String id = submit("pm-sec-push", "Signed");
        // Created after the server started, so the server does not know this key.
        keytool("rogue.p12", "rogue");
        // The sender's plain SOAP envelope is reused as the message to re-sign and post.
        Document envelope = parse(part(document(id, "RECEIPT_RECEIVED"), "SOAP Envelope"));
        WSSecHeader header = new WSSecHeader();
        header.insertSecurityHeader(envelope);
        WSSecSignature signature = new WSSecSignature();
        signature.setUserInfo("rogue", PASSWORD);
        // a bare public key: no certificate the receiver could trust
        signature.setKeyIdentifierType(WSConstants.KEY_VALUE);
        Properties crypto = new Properties();
        crypto.setProperty("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");
        crypto.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", "pkcs12");
        crypto.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", PASSWORD);
        crypto.setProperty("org.apache.ws.security.crypto.merlin.file", new File("rogue.p12").getAbsolutePath());
        // Merlin reads the rogue PKCS#12 file as the crypto that signs the envelope into the new
        // security header.
        signature.build(envelope, CryptoFactory.getInstance(crypto), header);

        // Posted directly to the endpoint on the test server's port, bypassing msh:submit.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + TestHome.port + "/axis2/services/AS4Service").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/soap+xml; charset=UTF-8");
        try (OutputStream out = post.getOutputStream()) {
            out.write(XMLUtils.PrettyDocumentToString(envelope).getBytes(StandardCharsets.UTF_8));
        }
        // A 500 status means the reply is read from the error stream, not the input stream.
        assertEquals(500, post.getResponseCode());
        try (InputStream in = post.getErrorStream()) {
            assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains("errorCode=\"EBMS:0101\""));
        }
    }

    /** A PKCS#12 file in the server home with one RSA key pair and its self-signed certificate under this alias. */
    private static void keytool(String file, String alias) throws Exception {
        // Deleted first because keytool -genkeypair fails when the alias already exists in the
        // store.
        new File(file).delete();
        // The keytool of the running JRE creates a 2048-bit RSA pair with a self-signed
        // certificate valid for 30 days; output goes to the test's console.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", alias, "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=" + alias, "-validity", "30", "-storetype", "PKCS12", "-keystore", file,
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        // A nonzero exit code means no usable key store was written.
        assertEquals(0, p.waitFor());
    }

    /** msh:submit of BODY as the SOAP body from SEC-A to SEC-B; returns the message id. */
    private static String submit(String pmodeId, String action) throws Exception {
        String id = "sec-" + System.nanoTime() + "@example";
        IData part = IDataFactory.create();
        // The part has no id, only its type.
        ValuesEmulator.put(part, "type", "SOAP BODY");
        assertNull(ValuesEmulator.get(invoke("wm.ip.estd.as4.msh:submit", "messageId", id, "fromPartyId", "SEC-A", "fromPartyIdType", "urn:sec:party",
                "toPartyId", "SEC-B", "toPartyIdType", "urn:sec:party", "pmodeId", pmodeId, "service", "urn:example:sec", "action", action,
                "partInfo", new IData[] {part}, "partContent", new Object[] {new ByteArrayInputStream(BODY)}), "error"));
        return id;
    }

    private static String part(BizDocEnvelope doc, String name) throws Exception {
        return new String(doc.getContentPart(name).getBytes(), StandardCharsets.UTF_8);
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS to match elements.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The ds:DigestValue texts inside the elements {ns}name of this XML document, in document order. */
    private static List<String> digests(String xml, String ns, String name) throws Exception {
        // Nested loops collect every DigestValue under each matching element in document order;
        // with no matches the list is empty.
        NodeList within = parse(xml).getElementsByTagNameNS(ns, name);
        List<String> digests = new ArrayList<String>();
        for (int i = 0; i < within.getLength(); i++) {
            NodeList values = ((Element) within.item(i)).getElementsByTagNameNS(MessageConstants.DS_NS, "DigestValue");
            for (int j = 0; j < values.getLength(); j++) {
                digests.add(values.item(j).getTextContent());
            }
        }
        return digests;
    }
}
