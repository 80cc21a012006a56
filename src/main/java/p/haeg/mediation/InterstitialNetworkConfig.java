/*
 * Network config built from the "interstitial" section of the given JSON by BaseAdNetworkConfig.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;

import org.json.JSONObject;

public class InterstitialNetworkConfig extends BaseAdNetworkConfig {
    private final PlayerConfigs playerConfigs;

    public InterstitialNetworkConfig(@Nullable JSONObject configString) {
        super(configString, "interstitial");
        playerConfigs = new PlayerConfigs(configString, "interstitial");
    }

    @NonNull
    public RefPlayerConfigBase getPlayerConfig(@NonNull AdMarkupType2 playerType) {
        return playerConfigs.getPlayerConfig(playerType);
    }

    // The VAST creative's WebView is found through the "wv" details
    @NonNull
    public RefGenericConfigAdNetworksDetails getVastConfig() {
        return getWebViewConfig();
    }
}
