// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.app.tn.profile;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

/** A partner profile: its corporation and, as a record, its external ids ("ID" → {ExternalID, IDType, InternalID}[]). */
public class Profile implements IData {
    private final Corporation corporation;
    private final IData data;

    public Profile(Corporation corporation, IData data) {
        this.corporation = corporation;
        this.data = data;
    }

    public Corporation getCorporation() { return corporation; }

    public IDataCursor getCursor() { return data.getCursor(); }
}
