// Stands in for the integration server host (not product code).
package com.wm.data;

/** Static access by key to the records of {@link IDataFactory} (and to IData wrappers over them). */
public class ValuesEmulator {

	/** Replaces the first entry with this key, else appends; null values are kept. */
	public static void put(IData d, String key, Object value) {
		IDataFactory.Record r = IDataFactory.record(d);
		int i = r.indexOf(key);
		if (i >= 0) {
			r.values.set(i, value);
		} else {
			r.keys.add(key);
			r.values.add(value);
		}
	}

	/** The first value for the key, or null (also for a null record). */
	public static Object get(IData d, String key) {
		if (d == null) {
			return null;
		}
		IDataFactory.Record r = IDataFactory.record(d);
		int i = r.indexOf(key);
		return i < 0 ? null : r.values.get(i);
	}

	public static String getString(IData d, String key) {
		Object v = get(d, key);
		return v == null ? null : v.toString();
	}

	public static String[] getStringArray(IData d, String key) {
		return (String[]) get(d, key);
	}

	public static void remove(IData d, String key) {
		IDataFactory.Record r = IDataFactory.record(d);
		int i = r.indexOf(key);
		if (i >= 0) {
			r.keys.remove(i);
			r.values.remove(i);
		}
	}
}
