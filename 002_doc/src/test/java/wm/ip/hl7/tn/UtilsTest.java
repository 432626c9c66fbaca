/*
 * Checks that HL7 messages are recognised once wm.ip.hl7.tn.utils:startup has registered its
 * types. A class-level setup resets the store and runs that startup service once, before any test.
 * Each test then passes one message to wm.tn.doc:recognize, which takes a stream under ffdata or a
 * parsed XML document under node, and the content type in TN_parms. The tests check the type of
 * the returned bizdoc, and the attributes and content parts it carries.
 */
package wm.ip.hl7.tn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Document;

/**
 * The document store recognises HL7 messages through the types that wm.ip.hl7.tn.utils:startup
 * registers and the envelopes that wm.ip.hl7.tn.utils:createBizDoc builds.
 */
public class UtilsTest {

    /**
     * The MSH fields are counted with the field separator as MSH-1, so SAPP is MSH-3, ADT^A01 is
     * MSH-9, MSG0001 is MSH-10, P is MSH-11 and 2.5 is MSH-12. Segments end in a carriage return,
     * and the Java literal \\& is a single backslash.
     */
    private static final String ADT = "MSH|^~\\&|SAPP|SFAC|RAPP|RFAC|20240101120000||ADT^A01|MSG0001|P|2.5\rPID|1||12345\r";

    @BeforeClass
    public static void registerTypes() throws Exception {
        // The reset happens before startup, so startup registers its types into the store as it is
        // after the reset.
        wm.tn.Store.reset();
        Service.doInvoke("wm.ip.hl7.tn.utils", "startup", IDataFactory.create());
    }

    /**
     * The content type goes in TN_parms under $contentType. doInvoke returns the same pipeline, so
     * the result is read from "bizdoc" in it.
     */
    private static BizDocEnvelope recognize(String key, Object content, String contentType) throws Exception {
        IData parms = IDataFactory.create();
        ValuesEmulator.put(parms, "$contentType", contentType);
        IData pipeline = IDataFactory.create();
        ValuesEmulator.put(pipeline, key, content);
        ValuesEmulator.put(pipeline, "TN_parms", parms);
        Service.doInvoke("wm.tn.doc", "recognize", pipeline);
        return (BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc");
    }

    private static BizDocEnvelope er7(String message) throws Exception {
        // getBytes uses the platform charset, which gives the same bytes as ASCII for these
        // plain-ASCII samples.
        return recognize("ffdata", new ByteArrayInputStream(message.getBytes()), "text/plain");
    }

    @Test
    public void er7MessageGivesDefaultTypeWithMSHAttributes() throws Exception {
        BizDocEnvelope doc = er7(ADT);
        assertEquals("HL7 Default", doc.getDocType().getName());
        assertEquals("SAPP", doc.getAttribute("HL7 Sending Application"));
        assertEquals("SFAC", doc.getAttribute("HL7 Sending Facility"));
        assertEquals("ADT^A01", doc.getAttribute("HL7 Message Type"));
        assertEquals("MSG0001", doc.getAttribute("HL7 Message Control Id"));
        assertEquals("P", doc.getAttribute("HL7 Processing Id"));
        assertEquals("2.5", doc.getAttribute("HL7 Version Id"));
        // The ER7 content part must keep the message byte for byte, including each trailing
        // carriage return.
        assertEquals(ADT, new String(doc.getContentPart("HL7 ER7 Data").getBytes()));
    }

    @Test
    public void ackGivesAcknowledgementTypeWithMSA() throws Exception {
        // MSA-1 (AA) becomes HL7 Code and MSA-2 becomes HL7 Control Id. MSA-2 here echoes MSG0001,
        // the control id of the ADT sample.
        BizDocEnvelope doc = er7("MSH|^~\\&|RAPP|RFAC|SAPP|SFAC|20240101120001||ACK^A01|ACK0001|P|2.5\rMSA|AA|MSG0001|OK\r");
        assertEquals("HL7 Acknowledgement", doc.getDocType().getName());
        assertEquals("AA", doc.getAttribute("HL7 Code"));
        assertEquals("MSG0001", doc.getAttribute("HL7 Control Id"));
    }

    @Test
    public void xmlMessageGivesXMLDefaultType() throws Exception {
        // In XML the message type is split into MSG.1 and MSG.2, yet it must come back as
        // "ADT^A01" (ADT, ^, A01). &amp; escapes the & among the encoding characters.
        String xml = "<ADT_A01 xmlns=\"urn:hl7-org:v2xml\"><MSH><MSH.1>|</MSH.1><MSH.2>^~\\&amp;</MSH.2>"
                + "<MSH.3><HD.1>SAPP</HD.1></MSH.3><MSH.7><TS.1>20240101120000</TS.1></MSH.7>"
                + "<MSH.9><MSG.1>ADT</MSG.1><MSG.2>A01</MSG.2></MSH.9><MSH.10>MSG0001</MSH.10>"
                + "<MSH.11><PT.1>P</PT.1></MSH.11><MSH.12><VID.1>2.5</VID.1></MSH.12></MSH></ADT_A01>";
        BizDocEnvelope doc = recognize("node", new Document(xml), "text/xml");
        assertEquals("HL7 XML Default", doc.getDocType().getName());
        assertEquals("ADT^A01", doc.getAttribute("HL7 Message Type"));
        assertEquals("MSG0001", doc.getAttribute("HL7 Message Control Id"));
        assertNotNull(doc.getContentPart("HL7 XML Data"));
    }

    @Test
    public void streamNotTextPlainAndXMLNotHL7AreNotClaimed() throws Exception {
        // These are the same ADT bytes as in the first test, so only the content type makes this
        // stream go unclaimed.
        assertNull(recognize("ffdata", new ByteArrayInputStream(ADT.getBytes()), "application/octet-stream").getDocType());
        String soap = "<soapenv:Envelope xmlns:soapenv=\"http://www.w3.org/2003/05/soap-envelope\"><soapenv:Header/>"
                + "<soapenv:Body><a><b>x</b></a></soapenv:Body></soapenv:Envelope>";
        // An envelope still comes back for XML outside the HL7 namespace, but with no type.
        assertNull(recognize("node", new Document(soap), "text/xml").getDocType());
    }
}
