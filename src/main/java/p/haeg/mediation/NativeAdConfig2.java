/*
 * Mediation config built on the given JSON with the "native" key.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class NativeAdConfig2 extends MediationConfig {

    public NativeAdConfig2(@Nullable JSONObject json) {
        super(json, "native");
    }
}
