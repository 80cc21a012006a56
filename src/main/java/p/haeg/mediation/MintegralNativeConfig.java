package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Mintegral native config: the "native" section of the network config, read through BaseConfig.
 */
public class MintegralNativeConfig extends BaseConfig {

    public MintegralNativeConfig(@Nullable JSONObject config) {
        super("native", config);
    }
}
