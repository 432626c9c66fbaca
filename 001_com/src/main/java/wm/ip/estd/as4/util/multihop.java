package wm.ip.estd.as4.util;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

// --- <<IS-START-IMPORTS>> ---
// --- <<IS-END-IMPORTS>> ---

public final class multihop

{
	// ---( internal utility methods )---

	final static multihop _instance = new multihop();

	static multihop _newInstance() { return new multihop(); }

	static multihop _cast(Object o) { return (multihop)o; }

	// ---( server methods )---

	public static final void getNextDestination (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getNextDestination)>> ---
		// [i] field:0:optional fromPartyId
		// [i] field:0:optional toPartyId
		// [o] record:0:optional result
		// [o] - field:0:optional destination
		// [o] - field:0:optional routingMode
		String routingTablePath = "packages/WmAS4/config/RoutingTable.properties";
		String fromPartyId = ValuesEmulator.getString(pipeline, "fromPartyId");
		String toPartyId = ValuesEmulator.getString(pipeline, "toPartyId");
			 
			// The table is read again on every call, from a path relative to the server's working
			// directory. A missing or unreadable file is only logged, and a missing file leaves
			// props empty and the destination null.
			Properties props = new Properties();
			FileInputStream fileInputStream = null;
			try {
			    fileInputStream = new FileInputStream(routingTablePath); 
			    props.load(fileInputStream);
			} catch (FileNotFoundException e) {
			    EBMSLogger.logWarning(e.getMessage());
			} catch (IOException e) {
			    EBMSLogger.logWarning(e.getMessage());
			} finally {
			   try {
				   if (fileInputStream!=null)
					  fileInputStream.close();
			    } catch (IOException e) {
				EBMSLogger.logWarning(e.getMessage());
			    } 
			}
			// The key is fromPartyId_toPartyId. For example, "A" and "B" give "A_B", and an absent
			// fromPartyId gives "null_B".
			String key = fromPartyId+"_"+toPartyId;
			String nextDestination = props.getProperty(key);
			IData result = IDataFactory.create();
			ValuesEmulator.put(result, "destination", nextDestination);
			// routingMode is always PUSH, whether or not a destination was found.
			ValuesEmulator.put(result, "routingMode", "PUSH");
			ValuesEmulator.put(pipeline, "result", result);
		// --- <<IS-END>> ---

                
	}



	/**
	 * The default routing function (as4.multihop.routingfunction): maps the From and To party ids
	 * of RoutingInput onto getNextDestination and returns its result.
	 */
	public static final void routingFunction (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(routingFunction)>> ---
		// [i] record:0:required RoutingInput
		// [o] record:0:optional result
		// [o] - field:0:optional destination
		// [o] - field:0:optional routingMode
		IData partyInfo = (IData) ValuesEmulator.get((IData) ValuesEmulator.get(pipeline, "RoutingInput"), "PartyInfo");
		IData parties = IDataFactory.create();
		ValuesEmulator.put(parties, "fromPartyId", ValuesEmulator.getString((IData) ValuesEmulator.get(partyInfo, "From"), "PartyId"));
		ValuesEmulator.put(parties, "toPartyId", ValuesEmulator.getString((IData) ValuesEmulator.get(partyInfo, "To"), "PartyId"));
		getNextDestination(parties);
		ValuesEmulator.put(pipeline, "result", ValuesEmulator.get(parties, "result"));
		// --- <<IS-END>> ---

                
	}
}
