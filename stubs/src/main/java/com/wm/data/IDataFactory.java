// Stands in for the integration server host (not product code).
package com.wm.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Creates the host's list-backed {@link IData} records. */
public class IDataFactory {

	public static IData create() {
		return new Record();
	}

	/** The record behind any IData whose cursor comes from this factory (also wrappers that delegate getCursor). */
	static Record record(IData d) {
		return ((Cursor) d.getCursor()).record;
	}

	/** Keys and values in insertion order; duplicate keys are kept. */
	static class Record implements IData {

		final List<String> keys = new ArrayList<>();
		final List<Object> values = new ArrayList<>();

		int indexOf(String key) {
			return keys.indexOf(key);
		}

		public IDataCursor getCursor() {
			return new Cursor(this);
		}

		public String toString() {
			StringBuilder sb = new StringBuilder("{");
			for (int i = 0; i < keys.size(); i++) {
				Object v = values.get(i);
				sb.append(i == 0 ? "" : ", ").append(keys.get(i)).append('=')
						.append(v instanceof Object[] ? Arrays.deepToString((Object[]) v)
								: v instanceof byte[] ? "byte[" + ((byte[]) v).length + "]" : String.valueOf(v));
			}
			return sb.append('}').toString();
		}
	}

	static class Cursor implements IDataCursor {

		private final Record record;
		private int pos = -1;

		Cursor(Record record) {
			this.record = record;
		}

		public boolean first() {
			pos = 0;
			return !record.keys.isEmpty();
		}

		public boolean first(String key) {
			int i = record.indexOf(key);
			pos = i < 0 ? pos : i;
			return i >= 0;
		}

		public boolean next() {
			return ++pos < record.keys.size();
		}

		public String getKey() {
			return pos >= 0 && pos < record.keys.size() ? record.keys.get(pos) : null;
		}

		public Object getValue() {
			return pos >= 0 && pos < record.values.size() ? record.values.get(pos) : null;
		}

		public void insertAfter(String key, Object value) {
			pos = pos < 0 ? record.keys.size() : Math.min(pos + 1, record.keys.size());
			record.keys.add(pos, key);
			record.values.add(pos, value);
		}

		public void destroy() {
		}
	}
}
