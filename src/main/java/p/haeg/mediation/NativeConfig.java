package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class NativeConfig extends BaseConfig {

    public NativeConfig(@Nullable JSONObject json) {
        super("native", json);
    }
}
