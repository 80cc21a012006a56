/*
 * Configuration for the "rewarded" format, built by FormatConfigBase from the given JSON, which
 * may be null.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class AdapterConfig extends FormatConfigBase {
    public AdapterConfig(@Nullable JSONObject json) {
        super(json, "rewarded");
    }
}
