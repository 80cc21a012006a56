/*
 * Banner config: passes the JSON and the key "banner" to AdConfigBase.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class BannerConfig3 extends AdConfigBase {

    public BannerConfig3(@Nullable JSONObject json) {
        super(json, "banner");
    }

}
