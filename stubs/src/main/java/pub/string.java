// Stands in for the integration server's document store (host stand-in, not product code).
package pub;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.nio.charset.StandardCharsets;

/** String services of the host. */
public final class string {

    /** {bytes} → string (UTF-8); nothing when bytes is null. */
    public static void bytesToString(IData pipeline) {
        byte[] bytes = (byte[]) ValuesEmulator.get(pipeline, "bytes");
        if (bytes != null) {
            ValuesEmulator.put(pipeline, "string", new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
