/*
 * Exposes three services that hand pipeline data to the ebMS layer. sendPull and submit each build
 * a new MSHImpl and pass it the whole pipeline. userMessageSubmit turns the partInfo and property
 * records into PartInfo and Property objects, bundles them with the part contents, service, action
 * and message IDs into a UserResponseObject, and registers it with the TwoWaySyncResponseHandler
 * singleton. None of the three declares ServiceException. A failure is logged and written to the
 * pipeline as an "error" record holding code and description, and the service then returns
 * normally.
 */
package wm.ip.estd.as4;

import com.zallador.estd.ebms.MSHImpl;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.module.twoway.TwoWaySyncResponseHandler;
import com.zallador.estd.ebms.module.twoway.UserResponseObject;
import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;
import com.zallador.estd.ebms.vo.VirtualObjectFactory;
import com.zallador.estd.ebms.vo.messaging.PartInfo;
import com.zallador.estd.ebms.vo.messaging.Property;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

// --- <<IS-START-IMPORTS>> ---
// --- <<IS-END-IMPORTS>> ---

public final class msh

{
	// ---( internal utility methods )---

	final static msh _instance = new msh();

	static msh _newInstance() { return new msh(); }

	static msh _cast(Object o) { return (msh)o; }

	// ---( server methods )---

	public static final void sendPull (IData pipeline)
	{
		// --- <<IS-START(sendPull)>> ---
		try{
		    // A fresh MSHImpl is made on every call, so no sender state is shared between calls to
		    // this class.
		    MSHImpl sender = new MSHImpl();
		    sender.sendPull(pipeline);
		}catch(EBMSException e){
		    // The exception is not rethrown, so callers must check the pipeline for an "error" key
		    // to detect failure.
		    EBMSLogger.logError(e);
		    IData error = IDataFactory.create();
		    // Here the code comes from getFaciltyKey, while userMessageSubmit takes it from
		    // getCode of VirtualObjectException.
		    ValuesEmulator.put(error, "code", e.getFaciltyKey());
		    ValuesEmulator.put(error, "description", e.getDescription());
		    ValuesEmulator.put(pipeline, "error", error); 	
		}
		// --- <<IS-END>> ---

                
	}



	public static final void submit (IData pipeline)
	{
		// --- <<IS-START(submit)>> ---
		try{
		   MSHImpl sender = new MSHImpl();
		   sender.submit(pipeline);
		}catch(EBMSException e){
		    EBMSLogger.logError(e);
		    IData error = IDataFactory.create();
		    ValuesEmulator.put(error, "code", e.getFaciltyKey());
		    ValuesEmulator.put(error, "description", e.getDescription());
		    ValuesEmulator.put(pipeline, "error", error);
		}
		// --- <<IS-END>> ---

                
	}



	public static final void userMessageSubmit (IData pipeline)
	{
		// --- <<IS-START(userMessageSubmit)>> ---
		// [i] object:1:required partContent
		// [i] field:0:required refToMessageId
		// [i] field:0:required messageId
		// [i] record:1:required partInfo
		// [i] record:1:required property
		// [i] field:0:required service
		// [i] field:0:required action
		    Object[] partContents = (Object[]) ValuesEmulator.get(pipeline, "partContent");
		    // refToMessageId is stored inside the response object and is also the key under which
		    // the handler files it.
		    String refToMessageId = ValuesEmulator.getString(pipeline, "refToMessageId");
		    String messageId = ValuesEmulator.getString(pipeline, "messageId");
		    IData[] partInfos = (IData[]) ValuesEmulator.get(pipeline, "partInfo");
		    IData[] properties = (IData[]) ValuesEmulator.get(pipeline, "property");
		    String service = ValuesEmulator.getString(pipeline, "service");
		    String action = ValuesEmulator.getString(pipeline, "action");
		    
		    // If an input array is absent, these stay null and UserResponseObject receives null
		    // rather than an empty array.
		    PartInfo[] infos = null;
		    Property[] allProperties = null;
			try {
			    if(partInfos != null)
			    {
				infos = new PartInfo[partInfos.length];
				for(int i=0;i<partInfos.length;i++)
				{
				    IData info = partInfos[i];
				    // Each record is wrapped in a new IData under the key "partInfo", because
				    // readEbXMLObject reads from a named key of a container, and that key must
				    // match the name passed to it.
				    IData data = IDataFactory.create();
				    ValuesEmulator.put(data, "partInfo", info);
				    // If any element fails to convert, the VirtualObjectException ends both loops,
				    // and nothing is registered with the handler, because registration comes after
				    // them.
				    VirtualObject partInfo = VirtualObjectFactory.readEbXMLObject(data, "partInfo", PartInfo.class);
				    infos[i] =  (PartInfo)partInfo;
				}
			    }
			    if(properties != null)
			    {
				allProperties = new Property[properties.length];
				for(int i=0;i<properties.length;i++)
				{
				    IData prop = properties[i];
				    IData data = IDataFactory.create();
				    ValuesEmulator.put(data, "property", prop);
				    VirtualObject property = VirtualObjectFactory.readEbXMLObject(data, "property", Property.class);
				    allProperties[i] = (Property)property;
				}
			    }
			    UserResponseObject response = new UserResponseObject(refToMessageId, infos, partContents, allProperties, service, action, messageId);
			    TwoWaySyncResponseHandler handler = TwoWaySyncResponseHandler.getInstance();
			    // The handler is a singleton shared across calls, so responses for different
			    // refToMessageId values live in the same store.
			    handler.addUserResponseObject(refToMessageId, response);
			} catch (VirtualObjectException e) {
			    // As in submit, the failure is returned as the pipeline "error" record.
			    EBMSLogger.logError(e);
			    IData error = IDataFactory.create();
			    ValuesEmulator.put(error, "code", e.getCode());
			    ValuesEmulator.put(error, "description", e.getDescription());
			    ValuesEmulator.put(pipeline, "error", error);
			}
		// --- <<IS-END>> ---

                
	}
}
