/*
 * Chooses the rewarded adapter for an ad view by parsing the view with a VastConfig built from the
 * registered rewarded config. The parsed object is stored on the params before any adapter is
 * constructed. A VAST result is checked before JSON, and anything else falls through to
 * ChartboostRewarded.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostRewardedFactory {

    @NonNull
    public AdAdapterListener createAdapter(@NonNull AdNetworkParams adNetworkParams) {

        // The cast throws ClassCastException if the adapter registered for this network and format
        // is not a ChartboostRewardedAdapter.
        ChartboostRewardedAdapter config = (ChartboostRewardedAdapter) AdConfigManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
        VastConfig vastConfig = new VastConfig(config);
        vastConfig.setRef(new WeakReference<Object>(adNetworkParams.getAdView()));
        adNetworkParams.setAdObject(vastConfig);
        if (vastConfig.isVastType()) {
            return new ChartboostRewardedAd2(adNetworkParams);
        } else if (vastConfig.isJsonType()) {
            return new ChartboostRewardedAd(adNetworkParams);
        } else {
            return new ChartboostRewarded(adNetworkParams);
        }
    }
}
