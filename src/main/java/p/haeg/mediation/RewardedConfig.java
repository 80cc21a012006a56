package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Getting Rewarded params from remote configuration
 * Inherits params from {@link ExtraAdConfig}
 *
 *
 */
public final class RewardedConfig extends ExtraAdConfig {
    /**
     * Constructor for this class.
     *
     * @param isdJson       The {@link JSONObject} which contains the data from remote configuration.
     */
    public RewardedConfig(@Nullable JSONObject isdJson) {
        super(isdJson, "rewarded");
    }
}
