/*
 * Checks that a P-Mode record shaped as the TPA store returns it becomes the PMode object graph.
 * The first test builds nested IData records with rec and reads them through VirtualObjectFactory.
 * The second writes a JSON store file, loads it, and fetches the P-Mode by sender, receiver and
 * agreement through PMode.loadPmode.
 */
package com.zallador.estd.ebms.vo.pmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.vo.VirtualObjectFactory;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.User;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

/**
 * A P-Mode record in the shape the TPA store returns is read into the PMode object graph.
 */
public class PModeRecordTest {

	/**
	 * Used both in the record and in the expected result, so a match shows the MPC came from the
	 * requestUM leg.
	 */
	private static final String MPC = "urn:example:mpc:A";

	/**
	 * Takes alternating keys and values: rec("a", 1, "b", 2) puts two entries; an odd count throws
	 * at keyValues[i + 1], and a non-String key throws ClassCastException.
	 */
	private static IData rec(Object... keyValues) {
		IData d = IDataFactory.create();
		for (int i = 0; i < keyValues.length; i += 2) {
			ValuesEmulator.put(d, (String) keyValues[i], keyValues[i + 1]);
		}
		return d;
	}

	@Test
	public void readsPartiesAndRequestUMBusinessInfo() throws Exception {
		IData businessInfo = rec("service", "urn:example:svc", "action", "Submit", "mpc", MPC,
				"properties", new IData[] { rec("name", "originalSender", "required", "true"),
						rec("name", "finalRecipient", "required", "false"),
						rec("name", "trackingId", "required", "true") });
		// The requestSM leg, with another MPC, comes first in legs, so the expected MPC only
		// matches if the lookup finds the requestUM leg.
		IData pmodeRecord = rec("agreement", "urn:example:agreement:A1", "mepBinding", "One-Way/Push",
				"initiator", rec("id", "SENDER-1", "type", "DUNS", "role", "initiator",
						"authorization", rec("username", "u1", "password", "p1")),
				"responder", rec("id", "RECEIVER-1", "type", "GLN", "role", "responder",
						"authorization", rec("username", "u2", "password", "p2")),
				"legs", new IData[] { rec("label", "requestSM", "businessInfo", rec("mpc", "urn:other")),
						rec("label", "requestUM", "businessInfo", businessInfo) });

		// The record sits under the Pmode key, and the same key is passed as the name to read.
		PMode pmode = (PMode) VirtualObjectFactory.readEbXMLObject(rec("Pmode", pmodeRecord), "Pmode", PMode.class);

		Party initiator = pmode.getInitiator();
		assertEquals(Arrays.asList("SENDER-1", "DUNS", "u1", "p1"), Arrays.asList(initiator.getId(),
				initiator.getType(), initiator.getAuthorization().getUsername(), initiator.getAuthorization().getPassword()));
		Party responder = pmode.getResponder();
		assertEquals(Arrays.asList("RECEIVER-1", "GLN", "u2", "p2"), Arrays.asList(responder.getId(),
				responder.getType(), responder.getAuthorization().getUsername(), responder.getAuthorization().getPassword()));

		Leg leg = pmode.getRequestUMLeg("urn:example:svc", "Submit");
		assertEquals(Arrays.asList("urn:example:svc", "Submit", MPC),
				Arrays.asList(PModeUtil.getService(leg), PModeUtil.getAction(leg), PModeUtil.getMPC(leg)));
		// Only properties marked required true are listed, in record order; finalRecipient, marked
		// false, is left out.
		assertEquals(Arrays.asList("originalSender", "trackingId"), PModeUtil.getRequiredMessageProperties(leg));
	}

	@Test
	public void loadsTheTPAsPModeThroughGetTPAInfo() throws Exception {
		// Writes the store file into the working directory before it is loaded.
		File data = new File("pmode-store.json");
		Files.write(data.toPath(), ("{\"host\": {\"internalId\": \"HOST-PM\"}, \"tpas\": [{\"senderID\": \"S\", \"receiverID\": \"R\","
				+ " \"agreementID\": \"pm1\", \"pmode\": {\"agreement\": \"urn:a1\", \"mepBinding\": \"One-Way/Push\", \"legs\": ["
				+ "{\"label\": \"requestUM\", \"businessInfo\": {\"service\": \"svc\", \"action\": \"act\"}},"
				+ "{\"label\": \"replyUM\", \"businessInfo\": {\"service\": \"svc\", \"action\": \"reply\"}}]}}]}")
				.getBytes(StandardCharsets.UTF_8));
		wm.tn.Store.load(data);
		EBMSLogger.init(Locale.getDefault());

		// the lookup runs the store's service as administrator, then the caller is itself again
		User caller = new User();
		// Setting a known user first lets the assertSame below check that the caller is restored
		// after the lookup.
		InvokeState.getCurrentState().setUser(caller);
		PMode pmode = PMode.loadPmode("S", "R", "pm1");
		assertSame(caller, InvokeState.getCurrentState().getUser());
		// The stored P-Mode has two legs, and the first requestUM leg carries action act.
		assertEquals(Arrays.asList("urn:a1", "One-Way/Push", 2, "act"), Arrays.asList(pmode.getAgreement(),
				pmode.getMepBinding(), pmode.getLegs().length, PModeUtil.getAction(pmode.getRequestUMLegs()[0])));
		try {
			PMode.loadPmode("S", "R", "unknown");
			fail("an unknown agreement has no P-Mode");
		} catch (PModeException e) {
			// An unknown agreement yields a facility key ending in .3009; the key also serves as
			// the failure message.
			assertTrue(e.getFacilityKey(), e.getFacilityKey().endsWith(".3009"));
		}
	}
}
