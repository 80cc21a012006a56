/*
 * Reads the "native" section of a config through JsonConfig; the config may be null.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class MyTargetNativeConfig extends JsonConfig {

    public MyTargetNativeConfig(@Nullable JSONObject config) {
        super(config, "native");
    }
}
