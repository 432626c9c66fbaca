package com.zallador.estd.ebms.util;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowState;
import com.wm.lang.ns.NSName;

public class ServiceUtil  
{
    /**
     * Name of the service that converts an XML string to an XML node.
     */
    public static final String PUB_XML_STRING_TO_XML_NODE = "pub.xml:xmlStringToXMLNode";
    
	/** 
	 * A static function to invoke a flow service directly inside the server. 
	 * @param serviceName the service name that need to be invoked.
	 * @param inOut input and output parameter of the service.
	 * @throws Exception any exception during the request processing.
	 */
	public static void executeService(String serviceName, IData inOut) throws Exception {
	
		InvokeState state = InvokeState.getCurrentState();

		User user = UserManager.getUser("Administrator");

		if (state == null) {
			BaseService repoSvc = Namespace.getService(NSName.create(serviceName));
			
			InvokeState invstate = new InvokeState();

			Session session = invstate.getSession();
			
			if(session == null) {
				// No current invoke state, so a new session is created
		        Session newSession = new Session("ebms");
				invstate.setSession(newSession);
			}
			
			invstate.setUser(user);
			
			// Flow services are run through their own FlowState
			if(repoSvc instanceof FlowSvcImpl) {
				Namespace ns = Namespace.current();

				FlowSvcImpl fsi = (FlowSvcImpl) repoSvc;
				FlowRoot root = fsi.getFlowRoot();
				FlowState flowState = new FlowState(root, ns, inOut);
				flowState.setLocale(InvokeState.getCurrentLocale());
				invstate.setFlowState(flowState);
				
				flowState.invoke();
				if(flowState.getError() != null) {
					throw flowState.getError();
				}
			} else {
				InvokeState.setCurrentState(invstate);
				repoSvc.baseInvoke(inOut);
			}
		} else {
			// the request's own user is restored once the service has run
			User caller = state.getUser();
			state.setUser(user);
			try {
				Service.doInvoke(NSName.create(serviceName), inOut);
			} finally {
				state.setUser(caller);
			}
		}
	}	
	
	/** 
	 * An utility function to invoke a flow service directly inside the server, with a new IData pipeline. 
	 * @param serviceName the serviceName that need to be invoked.
	 * @param nameValuePair this the pairs of name and value that defined in a pipeline, then the function will put them through the ValuesEmulator.
	 * @return the new IData pipeline
	 * @throws Exception any exception during the request processing.
	 */
	public static IData executeService(String serviceName, Object... nameValuePair) throws Exception {
		IData idata = IDataFactory.create();
		return executeServiceWithPipeLine(serviceName, idata, nameValuePair);
	}

	/** 
	 * An utility function to invoke a flow service directly inside the server. 
	 * @param serviceName the serviceName that need to be invoked.
	 * @param idata the IData pipeline that used to invoke the flow service.
	 * @param nameValuePair this the pairs of name and value that defined in a pipeline, then the function will put them through the ValuesEmulator.
	 * @return idata.
	 * @throws Exception any exception during the request processing.
	 */
	public static IData executeServiceWithPipeLine(String serviceName, IData idata, Object... nameValuePair) throws Exception {
		if (nameValuePair != null) {
			for (int i = 0, length = nameValuePair.length / 2; i < length; i++) {
				Object name = nameValuePair[i * 2];
				Object value = nameValuePair[i * 2 + 1];
				// do not add null values to pipeline
				if(value != null) {
					ValuesEmulator.put(idata, (String) name, value);
				}
			}
		}
		ServiceUtil.executeService(serviceName, idata);
		return idata;
	}

	/** 
	 * An utility function to invoke a flow service directly inside the server, with a new IData pipeline. 
	 * @param serviceName the serviceName that need to be invoked.
	 * @param nameValuePair this the pairs of name and value that defined in a pipeline, then the function will put them through the ValuesEmulator.
	 * @return an object value of the resultName
	 * @throws Exception any exception during the request processing.
	 */
	public static Object executeServiceWithResult(String serviceName, String resultName, Object... nameValuePair) throws Exception {
		IData data = executeService(serviceName, nameValuePair);
		return ValuesEmulator.get(data, resultName);
	}
	
}
