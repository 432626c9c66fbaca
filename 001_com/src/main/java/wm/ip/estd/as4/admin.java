package wm.ip.estd.as4;

import com.zallador.estd.ebms.AdminImpl;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.ServiceUtil;
import com.zallador.estd.ebms.util.retry.EBMSRetryEngine;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

// --- <<IS-START-IMPORTS>> ---
// --- <<IS-END-IMPORTS>> ---

public final class admin

{
	// ---( internal utility methods )---

	final static admin _instance = new admin();

	static admin _newInstance() { return new admin(); }

	static admin _cast(Object o) { return (admin)o; }

	// ---( server methods )---

	public static final void retryTask (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(retryTask)>> ---
		// [i] field:0:required msgID
		    String msgID = ValuesEmulator.getString(pipeline, "msgID");
		    
		    try{
		    	// A failed retry trigger is logged with code 1016, the message ID and the error
		    	// text, and the service fails with it.
		    	EBMSRetryEngine rEngine = new EBMSRetryEngine(msgID);
		    	rEngine.trigger();
		    }catch(EBMSException e)
		    {
		    	EBMSLogger.logError(EBMSLogger.FAC_GENERAL, 1016, new String[] {msgID, e.getMessage()});
		    	throw new ServiceException(e);
		    }
		// --- <<IS-END>> ---

                
	}



	/**
	 * Starts the single AdminImpl held in impl and shared by all callers. shutdown acts on that
	 * same instance.
	 */
	public static final void startup (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(startup)>> ---
		 impl.startup();
		// --- <<IS-END>> ---

                
	}



	public static final void shutdown (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(shutdown)>> ---
		impl.shutdown();
		// --- <<IS-END>> ---

                
	}



	/**
	 * Returns, under Pmode, the P-Mode record of the TPA of senderID and receiverID whose
	 * agreement ID is docTypeName, as the document store keeps it.
	 */
	public static final void getTPAInfo (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getTPAInfo)>> ---
		// [i] field:0:required senderID
		// [i] field:0:required receiverID
		// [i] field:0:required docTypeName
		// [o] record:0:optional Pmode
		IData query = IDataFactory.create();
		ValuesEmulator.put(query, "senderID", ValuesEmulator.getString(pipeline, "senderID"));
		ValuesEmulator.put(query, "receiverID", ValuesEmulator.getString(pipeline, "receiverID"));
		ValuesEmulator.put(query, "agreementID", ValuesEmulator.getString(pipeline, "docTypeName"));
		try {
			ServiceUtil.executeService("wm.tn.tpa:getTPA", query);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		ValuesEmulator.put(pipeline, "Pmode", ValuesEmulator.get((IData) ValuesEmulator.get(query, "tpa"), "tpaData"));
		// --- <<IS-END>> ---

                
	}

	// --- <<IS-START-SHARED>> ---
		    public static final AdminImpl impl = new AdminImpl();
	// --- <<IS-END-SHARED>> ---
}
