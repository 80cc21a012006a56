/*
 * Verifies Chartboost rewarded ads. The constructor builds a feature controller that watches two
 * Chartboost activities and tracks the media player. It then looks up the Chartboost rewarded
 * adapter config and calls onAdReady with the ad view. Load and display callbacks each schedule a
 * JavaScript injection into the ad's web view, using the JSON metadata from that config. attachAd
 * creates the network adapter, and parseResult reads result data from that adapter's data holder.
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
 * An implementation of the {@link BaseAdVerifier} class that is specifically designed for Chartboost rewarded ads.
 */
public class ChartboostRewardedAd extends BaseAdVerifier {

    public ChartboostRewardedAdapter rewardedAd;

    public ChartboostRewardedAd(@NonNull AdNetworkParams networkParams) {
        super(networkParams, createFeatureController(networkParams));
        // This runs before onAdReady, so rewardedAd is already set if a callback reaches
        // sendWebViewEvent, which dereferences it without a null check.
        loadRewardedAd();
        onAdReady(networkParams.getAdView(), networkParams.getMediatorExtraData(), null);
    }

    /**
     * The controller watches the impression activity and the embedded browser activity, tags
     * events with the mediation SDK and the unit id, and attaches the player tracker built below.
     */
    public static AdFeatureController createFeatureController(AdNetworkParams networkParams) {
        return new AdFeatureController(new AdConfig5(
                networkParams.getEventBus(),
                networkParams.getScope(),
                AdSdk.CHARTBOOST,
                NetworkUtils.toStringList(new String[]{"com.chartboost.sdk.view.CBImpressionActivity",
                        "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"}),
                AdFormat.REWARDED,
                networkParams.getMediatorExtraData().getMediationSdk(),
                networkParams.getMediatorExtraData().getAdUnitId(),
                createPlayerTracker(networkParams)
        ));
    }

    /**
     * The tracker is told the markup is JSON and that player settings come from the ad
     * (PlayerConfigOwner.AD). It is given the default and main coroutine dispatchers.
     */
    public static AdRenderer createPlayerTracker(AdNetworkParams networkParams) {
        return new ExoPlayerTracker(
                new PlayerParams(
                        AdSdk.CHARTBOOST,
                        AdFormat.REWARDED,
                        AdMarkupType2.JSON,
                        networkParams.getScope(),
                        AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        null,
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    @Nullable
    @Override
    public JSONObject parseResult(@NonNull Object result) {
        AdDataHolder dataHolder = networkAdapter.getAdInfo();
        Object data = dataHolder != null ? dataHolder.getData() : null;
        // The holder's data is cast to JSONObject, and a missing holder or null data yields null.
        return data != null ? (JSONObject) data : null;
    }
    @Nullable
    @Override
    public Object extractAd(@Nullable Object ad) {
        // On display, the only action is the web view injection, and the method returns null.
        sendWebViewEvent(ad, "onAdDisplayedExcludeData");
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);
        sendWebViewEvent(ad, "onAdLoaded");
    }

    public final void loadRewardedAd() {
        // The cast assumes the manager holds a ChartboostRewardedAdapter for Chartboost rewarded.
        rewardedAd = (ChartboostRewardedAdapter) AdConfigManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }


    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // The method looks for a SurfaceView inside the displayed activity and publishes it with
        // ON_AD_PLAYER_DATA_READY. Nothing is published when no such view is found.
        View view = ViewFinder.findByClassName(activity, new String[] {"android.view.SurfaceView"});
        if (view != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, view);
        }
    }

    @Override
    public void attachAd(Object baseAd, MediatorExtraData mediatorExtraData) {
        // The network params' ad object is cast to VastConfig here, while findAdObject reads the
        // same object as an AdDataHolder.
        networkAdapter = new ChartboostRewardedAdapter2(baseAd, getClassNames(), mediatorExtraData,
                AdFormatType.REWARDED_AD_JSON, (VastConfig) getNetworkParams().getAdObject(), getEventDispatcher());
    }

    public final void sendWebViewEvent(Object adObject, String targetMethod) {
        // Each call queues its own injection tagged with the target method name, so load and
        // display each schedule a separate web view pass.
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(
                getNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_REWARDED_JSON_WEBVIEW,
                adObject,
                rewardedAd.getWebViewConfig().getJsonMD(),
                webViewMonitor,
                ChartboostRewardedAd.class,
                targetMethod,
                null
        ));
    }

    @Nullable @Override
    public Object findAdObject(@Nullable Object ad, @Nullable String data) {
        AdDataHolder dataHolder = getNetworkParams().getAdObject();
        return dataHolder != null ? dataHolder.getData() : null;
    }
}
