// Stands in for the integration server host (not product code).
package com.wm.data;

/** A position in an {@link IData}; a fresh cursor stands before the first entry. */
public interface IDataCursor {

	boolean first();

	boolean first(String key);

	boolean next();

	String getKey();

	Object getValue();

	/** Inserts after the current entry (appends on a fresh cursor) and moves onto the new entry. */
	void insertAfter(String key, Object value);

	void destroy();
}
