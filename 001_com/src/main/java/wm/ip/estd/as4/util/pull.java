/*
 * Wraps the MPCManager singleton in two services. getMPCContents fetches the business document IDs
 * held in a named MPC and returns them as a string array. clearMPC passes an MPC name and an array
 * of IDs straight to the manager's clearMPC.
 */
package wm.ip.estd.as4.util;

import com.zallador.estd.ebms.util.MPCManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;

// --- <<IS-START-IMPORTS>> ---
// --- <<IS-END-IMPORTS>> ---

public final class pull

{
	// ---( internal utility methods )---

	final static pull _instance = new pull();

	static pull _newInstance() { return new pull(); }

	static pull _cast(Object o) { return (pull)o; }

	// ---( server methods )---

	public static final void clearMPC (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(clearMPC)>> ---
		// [i] field:0:required mpcName
		// [i] field:1:required bizDocIDs
		String mpcName = ValuesEmulator.getString(pipeline, "mpcName");
		// The array is handed over unchanged, with no check here for a missing or empty list.
		String[] bizDocIDs = (String[]) ValuesEmulator.get(pipeline, "bizDocIDs");
		MPCManager.getInstance().clearMPC(mpcName, bizDocIDs);
		// --- <<IS-END>> ---

                
	}



	public static final void getMPCContents (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getMPCContents)>> ---
		// [i] field:0:required mpcName
		// [o] field:1:required bizDocIDs
		String mpcName = ValuesEmulator.getString(pipeline, "mpcName");
		ArrayList<String> bizDocIDs = MPCManager.getInstance().getMPCContents(mpcName);
		// The list from getMPCContents must not be null. Its IDs are copied in list order, so
		// three IDs give a String[3], and an empty list gives an empty array.
		ValuesEmulator.put(pipeline, "bizDocIDs", bizDocIDs.toArray(new String[bizDocIDs.size()]));
		// --- <<IS-END>> ---

                
	}
}
