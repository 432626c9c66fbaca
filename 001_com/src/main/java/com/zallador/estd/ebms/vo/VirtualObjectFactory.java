/*
 * Converts between webMethods IData documents and VirtualObject beans by reflection on getX/setX
 * method pairs. Reading creates the target class, walks a document's keys with a cursor, and
 * recurses into IData and IData[] values whose getter type is a VirtualObject or VirtualObject
 * array. Scalars are converted with castTo, setters run only when variableChanged returns true,
 * and init runs at the end. Writing visits the object's declared fields, reads each through its
 * getter, and inserts child documents, document lists or string forms of boxed values into a new
 * or existing IData. Each factory instance is bound to one IData, and each nested level uses a
 * fresh factory on its own document.
 */
package com.zallador.estd.ebms.vo;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * This Factory class is used to transform data between Virtual Object and
 * Integration Server Idata data structure
 */
public class VirtualObjectFactory {

	/**
	 * This static method can be used to create VOs
	 * 
	 * @param idata
	 *            Idata document containing this document
	 * @param variableName
	 *            variable name that represents this document in Idata document
	 * @param returnType
	 *            Type of Class this has to be casted to, this must be a class
	 *            that had interfaced VirtualObject
	 * @return Virtual Object of the specified return type, null if no document
	 *         is found in the Idata with the specified variable name
	 * @throws VirtualObjectException
	 *             If the Virtual Object cannot be instantiated or if an
	 *             exception occurs while reading it
	 * 
	 */
	public static VirtualObject readEbXMLObject(IData idata, String variableName, Class<?> returnType) throws VirtualObjectException {
		// With fromIdataContainer true, the object is read from the document stored under
		// variableName rather than from the top level of idata.
		VirtualObjectFactory factory = new VirtualObjectFactory(idata);
		return factory.readEbXMLObject(variableName, returnType, true);
	}

	public static void writeObject(IData idata, String parentDocName, String name, VirtualObject obj[]) throws VirtualObjectException {
		VirtualObjectFactory factory = new VirtualObjectFactory(idata);
		// This goes through the overload without a cascade flag, so each array entry wraps its
		// fields in a child document named name.
		factory.writeObject(parentDocName, name, obj);
	}

	public static void writeObject(IData idata, String docName, VirtualObject obj) throws VirtualObjectException {
		VirtualObjectFactory factory = new VirtualObjectFactory(idata);
		factory.writeObject(docName, obj);
	}

	/**
	 * This is the document this instance reads from or writes into.
	 */
	IData idata = null;

	public VirtualObjectFactory(IData idata) {
		this.idata = idata;
	}

	private Object castTo(Object originalData, Class<?> castTo) {
		// Integers are parsed from their string form, so "42" and Integer 42 both give 42. A value
		// such as "4x" is logged and returned unchanged, and the reflective setter call for an int
		// or Integer parameter then fails and reaches errorOccured.
		if (int.class.isAssignableFrom(castTo) || Integer.class.isAssignableFrom(castTo)) {
			try {
				return Integer.parseInt(originalData + "");
			} catch (Exception e) {
				EBMSLogger.logWarning(e.getMessage());
				return originalData;
			}
		} else if (boolean.class.isAssignableFrom(castTo) || Boolean.class.isAssignableFrom(castTo)) {
			// Only "true" or "yes", ignoring case and surrounding spaces, give TRUE. For example "
			// Yes " gives TRUE, while "1" or "on" give FALSE.
			String stringData = originalData.toString().trim().toLowerCase();
			if (stringData.equals("true") || stringData.equals("yes")) {
				return Boolean.TRUE;
			} else
				return Boolean.FALSE;
		}
		// Any other target type, including String and VirtualObject types, passes through
		// unchanged.
		return originalData;
	}

	private Object getData(VirtualObject obj, String variableName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {

		Class<? extends VirtualObject> type = obj.getClass();
		String methodName = getMethodName(false, variableName);
		// This needs a public no-argument getter; a missing one throws NoSuchMethodException.
		Method method = type.getMethod(methodName, (Class[]) null);
		return method.invoke(obj, (Object[]) null);
	}

	private Object getISObject(Object value) {
		if (value instanceof Integer || value instanceof Float || value instanceof Boolean || value instanceof Double
				|| value instanceof Long || value instanceof Short) {
			// Boxed numbers and booleans are stored as strings, so Integer 7 becomes "7". Strings,
			// documents and other values are inserted as they are.
			value = value.toString();
		}
		return value;
	}

	/**
	 * Only the first character is upper-cased: "messageId" gives "setMessageId" when getOrSet is
	 * true and "getMessageId" when it is false.
	 */
	private String getMethodName(boolean getOrSet, String variableName) {
		if (getOrSet)
			return "set" + (variableName.charAt(0) + "").toUpperCase() + variableName.substring(1, variableName.length());
		return "get" + (variableName.charAt(0) + "").toUpperCase() + variableName.substring(1, variableName.length());
	}

	/**
	 * The getter's return type decides the nested conversion and is also the parameter type used
	 * to find the setter.
	 */
	private Class<?> getReturnType(Class<?> type, String variableName) throws SecurityException, NoSuchMethodException {
		String methodName = getMethodName(false, variableName);
		Method method = type.getMethod(methodName, (Class[]) null);
		return method.getReturnType();
	}

	private VirtualObject readEbXMLObject(String variableName, Class<?> returnType, boolean fromIdataContainer) throws VirtualObjectException {
		Object obj = null;
		try {
			// The class needs an accessible no-argument constructor; a failure is reported as code
			// 3019 with the class name and the cause message.
			obj = returnType.newInstance();
		} catch (Exception e) {
			throw new VirtualObjectException(EBMSLogger.FAC_GENERAL, 3019, new String[] { returnType.getName(), e.getMessage() }, e);
		}
		if (obj == null)
			return null;
		else {
			VirtualObject documentDomainObject = (VirtualObject) obj;

			IDataCursor idc = null;
			IDataCursor documentCursor = null;
			try {
				idc = idata.getCursor();
				// If the container has no entry for variableName, null is returned. With
				// fromIdataContainer false, as for nested documents and array elements, the
				// document's own top-level keys are the fields.
				if (fromIdataContainer && variableName != null) {
					if (!idc.first(variableName))
						return null;
					else {
						IData document = (IData) idc.getValue();
						documentCursor = document.getCursor();
					}
				} else
					documentCursor = idc;
				documentCursor.first();
				do {
					String fieldName = documentCursor.getKey();
					Object actualValue = documentCursor.getValue();
					try {						
						if (actualValue != null) {
							Class<?> actualReturnTypeClass = null;
							// A key with no matching public getter throws NoSuchMethodException,
							// which is handled below by errorOccured like any other per-field
							// error.
							actualReturnTypeClass = getReturnType(returnType, fieldName);
							if (actualReturnTypeClass == null) {
								boolean result = documentDomainObject.variableChanged(fieldName, actualValue, actualValue);
								if (result)
									throw new VirtualObjectException(EBMSLogger.FAC_GENERAL, 3018, new String[] { fieldName });
								else
									continue;								
							}
							// An IData[] under a key whose getter returns an array of a
							// VirtualObject type becomes an array of that component type. Each
							// element is read from its own top-level keys, so two documents under
							// "userMessageData" give a UserMessageVO[2].
							if (actualValue instanceof IData[] && VirtualObject[].class.isAssignableFrom(actualReturnTypeClass)) {
								Class<?> actualReturnTypeClassComponent = actualReturnTypeClass.getComponentType();
								Object virtualObjects = null;
								IData innerIdata[] = (IData[]) actualValue;
								virtualObjects = Array.newInstance(actualReturnTypeClassComponent, innerIdata.length);
								for (int i = 0; i < innerIdata.length; i++) {
									IData innerMostIdata = innerIdata[i];
									Object innerVirtualObject = new VirtualObjectFactory(innerMostIdata).readEbXMLObject(fieldName, actualReturnTypeClassComponent, false);
									Array.set(virtualObjects, i, innerVirtualObject);
								}
								actualValue = virtualObjects;
							} else if (actualValue instanceof IData && VirtualObject.class.isAssignableFrom(actualReturnTypeClass)) {
								IData innerIdata = (IData) actualValue;
								actualValue = new VirtualObjectFactory(innerIdata).readEbXMLObject(fieldName, actualReturnTypeClass, false);
							}
							// The setter is looked up on returnType, the class being built.
							setData(documentDomainObject, fieldName, actualValue, returnType);
						}
					} catch (Exception e) {
						// If errorOccured returns true, only this field is skipped. If it returns
						// false the loop ends, but init still runs and the partly filled object is
						// returned.
						boolean accepted = documentDomainObject.errorOccured(fieldName, actualValue, e);
						if (!accepted) {
							break;
						}
					}
				} while (documentCursor.next());
				/* Further Inits */
				documentDomainObject.init();
				return documentDomainObject;
			} finally {
				// The nested document's cursor is separate from the container's, so both cursors
				// are destroyed.
				if (idc != null)
					idc.destroy();
				// the cursor of a nested document is its own
				if (documentCursor != null && documentCursor != idc)
					documentCursor.destroy();
			}
		}
	}

	/**
	 * The setter must take exactly the getter's return type. variableChanged receives both the raw
	 * value and the converted value, and returning false leaves the field as it was.
	 */
	private void setData(VirtualObject documentDomainObject, String variableName, Object value, Class<?> returnType) throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException, VirtualObjectException {
		String setterMethodName = getMethodName(true, variableName);
		Class<?> types = getReturnType(returnType, variableName);
		Method setterMethod = returnType.getMethod(setterMethodName, types);
		Object castedValue = castTo(value, types);		
		boolean result = documentDomainObject.variableChanged(variableName, value, castedValue);
		if (result)
			setterMethod.invoke(documentDomainObject, castedValue);
	}

	public void writeObject(String docName, String subDocName, VirtualObject[] obj) throws VirtualObjectException {
		writeObject(docName, subDocName, obj, false);
	}

	/**
	 * A null or empty array writes nothing. Each element goes into its own new IData: cascade true
	 * puts the element's fields straight into that IData, while false nests them under subDocName.
	 * The resulting IData[] is inserted under docName in this factory's document.
	 */
	public void writeObject(String docName, String subDocName, VirtualObject[] obj, boolean cascadeInitDocumentInMainDocument) throws VirtualObjectException {
		IData documents[] = null;
		if (obj == null || obj.length == 0)
			return;
		else {
			{
				documents = new IData[obj.length];
				for (int i = 0; i < obj.length; i++) {
					VirtualObject virtualObject = obj[i];
					documents[i] = IDataFactory.create();
					new VirtualObjectFactory(documents[i]).writeObject(subDocName, virtualObject, cascadeInitDocumentInMainDocument);
				}
				IDataCursor idc = null;
				try {
					idc = idata.getCursor();
					idc.insertAfter(docName, documents);
				} finally {
					try {
						if (idc != null)
							idc.destroy();
					} catch (Exception e) {
						// A failure while destroying the cursor is logged, not thrown.
						EBMSLogger.logWarning(e.getMessage());
					}
				}
			}
		}
	}

	private void writeObject(String docName, VirtualObject obj) throws VirtualObjectException {
		writeObject(docName, obj, false);
	}

	/**
	 * Only fields declared by the object's own class are visited, and each is read through its
	 * getter. A field with no public getter, such as serialVersionUID, throws
	 * NoSuchMethodException into errorOccured; the result is ignored here and the loop goes on.
	 * Null values are skipped.
	 */
	private void writeObject(String docName, VirtualObject obj, boolean writeDirectly) throws VirtualObjectException {
		Class<?> type = obj.getClass();
		Field fields[] = type.getDeclaredFields();
		IData innerIdata = IDataFactory.create();
		// With writeDirectly true, fields land in this factory's own document. With false, they go
		// into a new document that is inserted under docName at the end.
		if (writeDirectly) {
			innerIdata = this.idata;
		}
		else {
			innerIdata = IDataFactory.create();
		}
		IDataCursor innerIdataCursor = innerIdata.getCursor();
		if (fields != null) {
			for (Field field : fields) {
				String fieldName = field.getName();
				Object value = null;
				try {
					value = getData(obj, fieldName);
					if (value != null) {
						if (value instanceof VirtualObject) {
							// A nested VirtualObject becomes a child document keyed by the field
							// name.
							new VirtualObjectFactory(innerIdata).writeObject(fieldName, (VirtualObject) value);
						} else if (value instanceof VirtualObject[]) {
							// An array field becomes an IData[] under the field name, with each
							// element's fields written directly into its entry. This is the flat
							// shape the reader expects for array elements.
							new VirtualObjectFactory(innerIdata).writeObject(fieldName, fieldName, (VirtualObject[]) value, true);
						} else {
							value = getISObject(value);
							innerIdataCursor.insertAfter(fieldName, value);
						}
					}
				} catch (Exception e) {
					obj.errorOccured(fieldName, value, e);
				}
			}
		}
		innerIdataCursor.destroy();
		if (!writeDirectly) {
			IDataCursor idc = idata.getCursor();
			idc.insertAfter(docName, innerIdata);
			idc.destroy();
		}
	}
}
