package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class BannerAdConfig extends AdConfigBase {

    public BannerAdConfig(@Nullable JSONObject json) {
        super(json, "banner");
    }

}
