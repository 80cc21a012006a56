/*
 * Settings for the "banner" format, built by JsonConfig from the given JSON, which may be
 * null.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * BannerAdConfig is a subclass of JsonConfig that represents the configuration for a banner ad.
 */
public final class BannerAdConfig extends JsonConfig {

    /**
     * Constructor for BannerAdConfig.
     *
     * @param json The JSON object representing the configuration for a banner ad.
     */
    public BannerAdConfig(@Nullable JSONObject json) {
        super(json, "banner");
    }
}
