/*
 * cancelRetry looks up every cache key that CacheManager holds for a message ID. For each
 * RAContainer found, it marks the container not in use and asks EBMSRetryEngine to kill its
 * scheduled task. The output "taskCancelled" is "true" only if no kill reported "false". When no
 * keys exist, it logs info 3083 and returns "false".
 */
package wm.ip.estd.as4.util;

import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.retry.EBMSRetryEngine;
import com.zallador.estd.ebms.util.retry.RAContainer;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.List;

// --- <<IS-START-IMPORTS>> ---
// --- <<IS-END-IMPORTS>> ---

public final class retry

{
	// ---( internal utility methods )---

	final static retry _instance = new retry();

	static retry _newInstance() { return new retry(); }

	static retry _cast(Object o) { return (retry)o; }

	// ---( server methods )---

	public static final void cancelRetry (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(cancelRetry)>> ---
		// [i] field:0:required msgId
		// [o] field:0:required taskCancelled
		    String taskCancelled = "false";
		    // finalResult starts as "true" and can only flip to "false". For three containers
		    // answering "true", "false" and "true", the output is "false".
		    String finalResult = "true";
			String msgID = ValuesEmulator.getString(pipeline, "msgId");
			List<String> keys = null ;
			RAContainer container = null;
		      keys = CacheManager.getInstance().getKeys(msgID);
		     if(keys == null || keys.size() == 0)
		     {
		    	 EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3083, new String[] {msgID});
			  ValuesEmulator.put(pipeline, "taskCancelled", "false");
			  return;
		     }
			 
			for(int i=0;i < keys.size(); i++)
			{
				container = (RAContainer)CacheManager.getInstance().get(keys.get(i));
				// A key with no cached container is skipped and does not affect the result, so if
				// every entry is gone the output stays "true".
				if(container != null)
				{
				 container.setInUse(false);
				 taskCancelled = EBMSRetryEngine.killScheduledTask(container);
				 // The match ignores case, and any other answer counts as a successful cancel.
				 if(taskCancelled.equalsIgnoreCase("false"))
					 finalResult = "false";
				}
			}
			 ValuesEmulator.put(pipeline, "taskCancelled", finalResult);
				
		// --- <<IS-END>> ---

                
	}
}
