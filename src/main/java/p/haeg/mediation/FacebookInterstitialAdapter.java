/*
 * Verifies Facebook interstitials. The constructor builds a feature controller that watches the
 * Audience Network activity and tracks player data, loads the Facebook interstitial config, and
 * wires up the ad at once. Once the ad activity is displayed, a JavaScript injection into its
 * WebView is scheduled. parseResult reads the JSON metadata gathered by the network adapter that
 * attachAd creates. When the ad is prepared, the player-data-ready event is published, and
 * AdPlayerDataExtractor.onPlayerDataTimeout reports when that event never arrives.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class FacebookInterstitialAdapter extends BaseAdVerifier{

    public FacebookInterstitialConfig interstitialConfig;

    public FacebookInterstitialAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeatureController(new AdConfig5(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.FACEBOOK,
                NetworkUtils.toSingletonList("com.facebook.ads.AudienceNetworkActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getMediationSdk(),
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                new AdEventTracker(new PlayerParams(
                        AdSdk.FACEBOOK,
                        AdFormat.INTERSTITIAL,
                        AdMarkupType2.JSON,
                        adNetworkParams.getScope(),
                        AdObjectType.UNCACHEABLE,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        FacebookInterstitialAdapter.class.getSimpleName() + "_AudioTrack",
                        PlayerConfigOwner.AD,
                        null
                ))
        )));

        // The config is loaded before onAdReady so that interstitialConfig is already set for any
        // callback that reads it.
        loadInterstitialConfig();

        onAdReady(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity != null) {
            // Only a non-null displayed activity gets an injection. It uses the webview JSON
            // settings from the interstitial config and this verifier's webViewMonitor.
            getWebViewLoader().scheduleLoad(new WebViewJsInjector(getAdNetworkParams().getScope(), AdObjectType.FACEBOOK_INTERSTITIAL_WEBVIEW, activity, interstitialConfig.getWebViewConfig().getJsonMD(), webViewMonitor, FacebookInterstitialAdapter.class, "onAdDisplayed", null));
        }
    }

    @Nullable
    @Override
    public JSONObject parseResult(@NonNull Object container) {
        Object metadata = networkAdapter.getAdInfo().getData();
        // The ad info's data must be a JSONObject when present, because it is cast without a
        // check.
        return metadata != null ? (JSONObject) metadata : null;
    }

    @Nullable
    @Override
    public Object extractAd(@Nullable Object container) {
        return getAdNetworkParams().getAdView();
    }

    /**
     * Loads config related to The FacebookObject.
     */
    public final void loadInterstitialConfig() {
        this.interstitialConfig = (FacebookInterstitialConfig) AdConfigManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
    }

    @Override
    public void attachAd(Object container ,MediatorExtraData adInfo) {
        // Each call replaces networkAdapter, which parseResult later reads. The new adapter shares
        // this verifier's class names and event bus.
        this.networkAdapter = new FacebookAdAdapter(container,getClassNames(),adInfo,getEventBus());
    }

    @Override
    public void onAdPrepared(@Nullable Object adObjectRef) {
        super.onAdPrepared(adObjectRef);
        // The event is posted with the main looper after the superclass has handled preparation.
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, Looper.getMainLooper());
    }

    @Nullable
    @Override
    public Object findAdObject(@Nullable Object container, @Nullable String methodName) {
        // The container itself is the ad object, and methodName is ignored.
        return container;
    }
}
