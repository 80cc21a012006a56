/*
 * Wires a Chartboost interstitial with JSON markup into the verifier. The constructor builds
 * feature parameters, including two watched Chartboost activity class names and an ExoPlayer
 * tracker, looks up the shared Chartboost interstitial config, and then calls onAdReady. On load
 * and on prepare, the ad object is handed to a scheduled WebView JS injector tagged with the
 * callback name. When an ad activity appears, its SurfaceView is published as player data, and
 * parseResult returns the JSON held by the network adapter's ad info.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

/**
 * Handles the communication between the library and Chartboost interstitial ads.
 */
public class ChartboostInterstitialAdapter extends BaseAdVerifier {

    public InterstitialAdConfig3 chartboostAd;

    public ChartboostInterstitialAdapter(@NonNull AdNetworkParams adNetworkParams) {
        // initAd runs before onAdReady so chartboostAd is set before sendAdEvent dereferences it.
        super(adNetworkParams, createAdParams(adNetworkParams));
        initAd();
        onAdReady(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static AdFeatureController createAdParams(AdNetworkParams adNetworkParams) {
        return new AdFeatureController(
                new AdConfig5(adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.CHARTBOOST,
                        NetworkUtils.toStringList(new String[]{"com.chartboost.sdk.view.CBImpressionActivity", "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"}),
                        AdFormat.INTERSTITIAL,
                        adNetworkParams.getMediatorExtraData().getSdk(),
                        adNetworkParams.getMediatorExtraData().getAdUnitId(),
                        createRenderer(adNetworkParams)
                ));
    }

    public static AdRenderer createRenderer(AdNetworkParams adNetworkParams) {
        // Differs from the MRAID adapter's renderer only in passing AdMarkupType2.JSON.
        return new ExoPlayerTracker(new PlayerParams(AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdMarkupType2.JSON,
                adNetworkParams.getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null
        ));
    }


    @Override
    public void attachAd(Object adObject, MediatorExtraData mediatorExtraData) {
        // Casts the params' ad object to VastConfig. The holder records the format as
        // INTERSTITIAL_AD_JSON, where the MRAID variant passes null.
        networkAdapter = new AdInfoHolder2(adObject, getClassNames(), mediatorExtraData, AdFormatType.INTERSTITIAL_AD_JSON, (VastConfig) getParams().getAdObject(), getEventBus());
    }

    @Nullable
    @Override
    public Object extractAd(@Nullable Object adObject) {
        return null;
    }


    @Override
    public void onAdPrepared(@Nullable Object partnerAd) {
        super.onAdPrepared(partnerAd);
        // The prepare callback is reported to the injector under the label "onAdDisplayed".
        sendAdEvent(partnerAd, "onAdDisplayed");
    }

    @Override
    public void onAdLoaded(@Nullable Object partnerAd) {
        super.onAdLoaded(partnerAd);
        sendAdEvent(partnerAd, "onAdLoaded");
    }

    public final void initAd() {
        chartboostAd = ((InterstitialAdConfig3) (AdConfigManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL)));
    }

    /**
     * Publishes the ad's SurfaceView, if found in the shown activity, as player data.
     *
     * @param activity - activity that was shown
     */
    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // Looks for a view of class android.view.SurfaceView in the shown activity; nothing is
        // published when none is found.
        View surfaceView = ViewFinder.findByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (surfaceView != null) {
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, surfaceView);
        }
    }

    @Nullable
    @Override
    public Object findAdObject(@Nullable Object partnerAd, @Nullable String placementKey) {
        // Ignores both arguments and returns the data of the params' ad object, or null when there
        // is no ad object.
        AdDataHolder adContentData = getParams().getAdObject();
        return adContentData != null ? adContentData.getData() : null;
    }

    @Nullable
    @Override
    public JSONObject parseResult(@NonNull Object modularAd) {
        // Ignores modularAd. A null ad info or null data gives null; any other data must be a
        // JSONObject, since it is cast.
        AdDataHolder adDataHolder = networkAdapter.getAdInfo();
        if (adDataHolder == null) {
            return null;
        }
        Object data = adDataHolder.getData();
        return data != null ? (JSONObject) data : null;
    }


    public final void sendAdEvent(Object chartboostInterstitial, String methodName) {
        // The md value is the JSON one from the shared Chartboost config, and webViewMonitor is
        // passed as the monitor.
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(getParams().getScope(), AdObjectType.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW, chartboostInterstitial, chartboostAd.aConfig.getJsonMD(), webViewMonitor, ChartboostInterstitialAdapter.class, methodName, null));
    }

}
