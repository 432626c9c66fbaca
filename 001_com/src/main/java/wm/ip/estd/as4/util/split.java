package wm.ip.estd.as4.util;

import com.zallador.estd.ebms.splitnjoin.FragmentCacheManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.List;

// --- <<IS-START-IMPORTS>> ---
// --- <<IS-END-IMPORTS>> ---

public final class split

{
	// ---( internal utility methods )---

	final static split _instance = new split();

	static split _newInstance() { return new split(); }

	static split _cast(Object o) { return (split)o; }

	// ---( server methods )---

	public static final void getGroupList (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getGroupList)>> ---
		// [i] field:0:required status
		// [o] field:1:required groupIds
		String state = ValuesEmulator.getString(pipeline, "status");
		// The status input is passed unchanged to getGroupList.
		List<String> groupList = FragmentCacheManager.getInstance().getGroupList(state);
		ValuesEmulator.put(pipeline, "groupIds", groupList.toArray(new String[0]));
		// --- <<IS-END>> ---

                
	}



	public static final void clearGroup (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(clearGroup)>> ---
		// [i] field:0:required status
		// [i] field:1:required groupIds
		String state = ValuesEmulator.getString(pipeline, "status");
		// groupIds is read with getStringArray and passed with the same status to clearGroup
		// without checks.
		String[] groupIds = ValuesEmulator.getStringArray(pipeline, "groupIds");
		FragmentCacheManager.getInstance().clearGroup(state, groupIds);
		// --- <<IS-END>> ---

                
	}
}
