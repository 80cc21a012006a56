/*
 * Adapts a Unity Ads interstitial for monitoring. Its feature controller is given two Unity
 * full-screen activity class names and a Unity volume renderer for MRAID markup. On load it hands
 * the current WebViewApp's WebView to the ad checker, or null when that class is absent. When the
 * ad's activity is displayed, the activity is published as player data. The ad is wrapped in a
 * PlaybackDataHolder, which destroy releases.
 */
package p.haeg.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;

import kotlinx.coroutines.Dispatchers;

public class UnityInterstitialAdapter2 extends BaseAdAdapter {

    public UnityInterstitialAdapter2(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, buildAdConfig(adNetworkParams), false);
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    public static AdFeatureController buildAdConfig(AdNetworkParams params) {
        AdConfig5 config = new AdConfig5(params.getEventBus(), params.getScope(), AdSdk.UNITY,
                NetworkUtils.toStringList(new String[]{"com.unity3d.services.ads.adunit.AdUnitActivity", "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"}), AdFormat.INTERSTITIAL,
                params.getMediatorExtraData().getMediatorSdk(), params.getMediatorExtraData().getAdUnitId(), buildAdPlayer(params)
        );
        return new AdFeatureController(config);
    }

    public static AdRenderer buildAdPlayer(AdNetworkParams params) {
        // Built with the uncacheable object type and the default and main coroutine dispatchers.
        PlayerParams playerParams = new PlayerParams(AdSdk.UNITY, AdFormat.INTERSTITIAL, AdMarkupType2.MRAID, params.getScope(),
                AdObjectType.UNCACHEABLE, Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null);
        return new UnityVideoVolumeProvider(playerParams);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        try {
            // The class check comes first so WebViewApp is only touched when present. Without it
            // the checker gets null, and any exception is only logged.
            if (AdUtils.isClassPresentCached("com.unity3d.services.core.webview.WebViewApp")) {
                WebView webView = WebViewApp.getCurrentApp().getWebView();
                adChecker.attachWebView(webView);
            } else {
                adChecker.attachWebView((android.webkit.WebView) null);
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // A null activity still reaches super but is not published.
        if (activity != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        }
    }

    @Override
    public void destroy() {
        adUnit.release();
    }

    @Override
    public void bindAd(Object adObject, MediatorExtraData mediatorExtraData) {
        try {
            // The params' ad object is cast to BaseAdData. A failed cast or constructor error is
            // only logged, leaving adUnit unchanged.
            adUnit = new PlaybackDataHolder(adObject, getClassNames(), mediatorExtraData, (BaseAdData) getAdNetworkParams().getAdObject(), getEventDispatcher(), getAdNetworkParams().isLoaded());
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

}
