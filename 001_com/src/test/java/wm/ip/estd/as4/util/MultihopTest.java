/*
 * Checks the getNextDestination and routingFunction services against a routing table that
 * writeRoutingTable writes before any test. Table keys are the from and to party ids joined by
 * "_", and each value is the destination URL. Both services read their parties from the pipeline
 * and put a "result" document back into that same pipeline, which is where the tests read it.
 */
package wm.ip.estd.as4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

/**
 * The service wm.ip.estd.as4.util.multihop:getNextDestination reads the routing table of the
 * server home (the working directory of the tests).
 */
public class MultihopTest {

    @BeforeClass
    public static void writeRoutingTable() throws Exception {
        // The same relative folder that TestHome fills, so tests that run later in this JVM see
        // this table.
        File config = new File("packages/WmAS4/config");
        config.mkdirs();
        Properties table = new Properties();
        // Only the direction A to B is routed; the reverse pair has no entry.
        table.setProperty("A_B", "http://127.0.0.1:18080/axis2/services/AS4Service");
        // FileOutputStream replaces the whole file, so only the single A_B route is in the table.
        try (OutputStream out = new FileOutputStream(new File(config, "RoutingTable.properties"))) {
            table.store(out, null);
        }
    }

    private static IData nextDestination(String from, String to) throws Exception {
        IData pipeline = IDataFactory.create();
        ValuesEmulator.put(pipeline, "fromPartyId", from);
        ValuesEmulator.put(pipeline, "toPartyId", to);
        // The result is read from the pipeline that was passed in, so the service has to write its
        // output into that same object.
        Service.doInvoke("wm.ip.estd.as4.util.multihop", "getNextDestination", pipeline);
        return (IData) ValuesEmulator.get(pipeline, "result");
    }

    @Test
    public void knownPairGivesItsDestinationPushed() throws Exception {
        IData result = nextDestination("A", "B");
        assertEquals("http://127.0.0.1:18080/axis2/services/AS4Service", ValuesEmulator.getString(result, "destination"));
        assertEquals("PUSH", ValuesEmulator.getString(result, "routingMode"));
    }

    @Test
    public void unknownPairGivesNoDestination() throws Exception {
        // The reversed pair B_A has no entry in the table, so no destination comes back.
        assertNull(ValuesEmulator.getString(nextDestination("B", "A"), "destination"));
    }

    @Test
    public void routingFunctionRoutesTheRoutingInputsParties() throws Exception {
        // Builds RoutingInput/PartyInfo/From|To/PartyId, the nesting that routingFunction reads.
        // Parties A and B must resolve to the same URL as the A_B entry.
        IData from = IDataFactory.create();
        ValuesEmulator.put(from, "PartyId", "A");
        IData to = IDataFactory.create();
        ValuesEmulator.put(to, "PartyId", "B");
        IData partyInfo = IDataFactory.create();
        ValuesEmulator.put(partyInfo, "From", from);
        ValuesEmulator.put(partyInfo, "To", to);
        IData routingInput = IDataFactory.create();
        ValuesEmulator.put(routingInput, "PartyInfo", partyInfo);
        IData pipeline = IDataFactory.create();
        ValuesEmulator.put(pipeline, "RoutingInput", routingInput);
        Service.doInvoke("wm.ip.estd.as4.util.multihop", "routingFunction", pipeline);
        IData result = (IData) ValuesEmulator.get(pipeline, "result");
        assertEquals("http://127.0.0.1:18080/axis2/services/AS4Service", ValuesEmulator.getString(result, "destination"));
    }
}
