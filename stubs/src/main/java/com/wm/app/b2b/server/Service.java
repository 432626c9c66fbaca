// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Runs services by name: "folder.sub:name" is {@code public static void name(IData)} of class {@code folder.sub}. */
public class Service {

	public static IData doInvoke(NSName name, IData pipeline) throws Exception {
		String svc = name.toString();
		int colon = svc.indexOf(':');
		if (colon < 0) {
			throw new ServiceException("Not a service name: " + svc);
		}
		return doInvoke(svc.substring(0, colon), svc.substring(colon + 1), pipeline);
	}

	/** Runs the service on the given pipeline, which carries the outputs and is returned. */
	public static IData doInvoke(String ifc, String svc, IData pipeline) throws Exception {
		Method m = null;
		try {
			m = Class.forName(ifc).getMethod(svc, IData.class);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			// reported below
		}
		if (m == null || !Modifier.isStatic(m.getModifiers())) {
			throw new ServiceException("Service not found: " + ifc + ":" + svc);
		}
		try {
			m.invoke(null, pipeline);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof Exception ? (Exception) cause : new ServiceException(cause);
		}
		return pipeline;
	}
}
