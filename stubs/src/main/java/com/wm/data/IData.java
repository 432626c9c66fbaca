// Stands in for the integration server host (not product code).
package com.wm.data;

/** An ordered key/value record (the service pipeline). */
public interface IData {

	IDataCursor getCursor();
}
