/*
 * Settings for the "banner" format, built by FormatSettingsBase from the given JSON, which may be
 * null.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class BannerAdConfig extends FormatSettingsBase {

    public BannerAdConfig(@Nullable JSONObject json) {
        super(json, "banner");
    }
}
