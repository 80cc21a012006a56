/*
 * Chooses the adapter for a Chartboost interstitial. It parses the loaded ad view with the
 * registered interstitial config and stores the parsed result on the params. It then returns a
 * VAST, JSON or MRAID adapter based on the content type it found.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostInterstitialAd {

    @NonNull
    public AdAdapterListener createLoader(@NonNull AdNetworkParams params) {
        AdNetworkConfig5 adapter = (AdNetworkConfig5) AdConfigManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
        VastConfig vastParsed = new VastConfig(adapter);
        vastParsed.setRef(new WeakReference<>(params.getAdView()));
        params.setAdObject(vastParsed);

        if (vastParsed.isVastType()) {
            return new ChartboostInterstitialAd2(params);
        } else if (vastParsed.isJsonType()) {
            return new ChartboostInterstitialAdapter(params);
        } else {
            // Anything that is neither VAST nor JSON falls through to the MRAID adapter.
            return new ChartboostMraidInterstitialAdapter(params);
        }
    }
}
