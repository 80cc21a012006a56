/*
 * Reads the "native" section of a network config through AdNetworkConfigHolder.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class NativeConfig3 extends AdNetworkConfigHolder {

    public NativeConfig3(@Nullable JSONObject config) {
        super(config, "native");
    }
}
