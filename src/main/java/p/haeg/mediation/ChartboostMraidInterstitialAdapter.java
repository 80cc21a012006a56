/*
 * Adapts a Chartboost MRAID interstitial. Construction mirrors the JSON variant (same watched
 * activities, and an ExoPlayer tracker with MRAID markup), then binds an ad info holder with no ad
 * object and no format type. When an ad activity appears, it publishes the SurfaceView as player
 * data and schedules a WebView JS injection targeting that activity. On load, it tells the ad unit
 * config, if one is set, that the ad is not verified, with reason AD_VALIDATED_ON_DISPLAY. reset
 * reloads the shared Chartboost interstitial config.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class ChartboostMraidInterstitialAdapter extends BaseAdAdapter {

    public InterstitialAdConfig3 chartboostAd;

    public ChartboostMraidInterstitialAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdParams(adNetworkParams), false);
        // initAd runs before binding, so chartboostAd is set before sendDisplayEvent reads it.
        initAd();
        bindAd(null, adNetworkParams.getMediatorExtraData(), null, null);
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
        return new ExoPlayerTracker(new PlayerParams(AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdMarkupType2.MRAID,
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
    public void bindAd(@Nullable Object adObject, MediatorExtraData mediatorExtraData) {
        // Stores the holder in adUnit, whose SDK sendDisplayEvent reads; the ad object is null
        // when reached from the constructor.
        adUnit = new AdInfoHolder2(adObject, getClassNames(), mediatorExtraData, null, (VastConfig) getParams().getAdObject(), getEventBus());
    }

    public final void initAd() {
        chartboostAd = ((InterstitialAdConfig3) (AdConfigManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL)));
    }

    @Override
    public void reset() {
        // Fetches the Chartboost interstitial adapter again from AdConfigManager, so later display
        // events use the current config.
        initAd();
    }

    /**
     * Publishes the ad's SurfaceView and sends the display event for the shown activity.
     *
     * @param activity - activity that was shown
     */
    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        showPlayerSurface(activity);
        // showPlayerSurface is called even for a null activity, but the display event is scheduled
        // only for a non-null one, since the activity itself is the injection target.
        if (activity != null) {
            sendDisplayEvent(activity);
        }
    }

    public final void showPlayerSurface(Activity activity) {
        View surfaceView = ViewFinder.findByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (surfaceView != null) {
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, surfaceView);
        }
    }

    public final void sendDisplayEvent(Object presentActivity) {
        // Unlike the JSON variant's getJsonMD, the md value comes from getActualMd for the bound
        // unit's SDK and the interstitial format, and adChecker is passed as the monitor.
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(getParams().getScope(), AdObjectType.CHARTBOOST_INTERSTITIAL_WEBVIEW, presentActivity, chartboostAd.aConfig.getActualMd(adUnit.getAdSdk(), AdFormat.INTERSTITIAL), adChecker, ChartboostMraidInterstitialAdapter.class, "onAdDisplayed", null));
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Verification is left to display time. When an ad unit config exists, it receives the
        // mediator's ad object, ad unit ID, viewability tracker and listener. Without a config,
        // nothing is reported.
        if (getParams().getAdUnitConfig() != null) {
            getParams().getAdUnitConfig().reportNotVerified(getParams().getMediatorExtraData().getAdObject(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.CHARTBOOST,
                    getParams().getMediatorExtraData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getParams().getViewabilityTracker(), getParams().getListener());
        }
    }

}
