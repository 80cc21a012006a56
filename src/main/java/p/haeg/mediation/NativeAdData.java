/*
 * Native-format ad network config built from an optional JSON field set.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class NativeAdData extends AdNetworkConfig2 {

    public NativeAdData(@Nullable JSONObject fields) {
        super(fields, "native");
    }

}
