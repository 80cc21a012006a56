/*
 * Adapts a Chartboost rewarded ad to the SDK's display checks. The constructor builds a feature
 * controller from the event bus, Chartboost's impression and embedded-browser activity names, and
 * an ExoPlayer-based player tracker. It then fetches the Chartboost rewarded adapter config and
 * binds the ad. On load and on display, trackEvent schedules a WebView script injection; when no
 * WebView turns up after load, the ad is reported as not verified. On display the adapter also
 * publishes a player view on the event bus.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

public class ChartboostRewarded extends BaseAdAdapter {

    public ChartboostRewardedAdapter rewardedAdapter;
    public WeakReference<Object> viewRef;

    public ChartboostRewarded(@NonNull AdNetworkParams manager) {
        // createAdParams is static because it runs as a super-constructor argument, before this
        // instance exists.
        super(manager, createAdParams(manager), false);
        initAdapter();
        bindAd(manager.getAdObject(), manager.getMediatorExtraData(), null, null);
    }

    public static AdFeatureController createAdParams(AdNetworkParams params) {
        return new AdFeatureController(
                new AdConfig5(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.CHARTBOOST,
                        NetworkUtils.toStringList(new String[]{
                                "com.chartboost.sdk.view.CBImpressionActivity",
                                "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"
                        }),
                        AdFormat.REWARDED,
                        params.getMediatorExtraData().getMediatorSdk(),
                        params.getMediatorExtraData().getAdUnitId(),
                        createMediaPlayerParams(params)
                )
        );
    }

    public static AdRenderer createMediaPlayerParams(AdNetworkParams manager) {
        // The tracker uses MRAID markup, the default dispatcher for work and the main dispatcher
        // for UI, with PlayerConfigOwner.AD.
        return new ExoPlayerTracker(
                new PlayerParams(
                        AdSdk.CHARTBOOST,
                        AdFormat.REWARDED,
                        AdMarkupType2.MRAID,
                        manager.getScope(),
                        AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        null,
                        PlayerConfigOwner.AD,
                        null
                )

        );
    }

    public final void notifyPlayerView(Activity activity) {
        // Publishes the view that ViewFinder finds for the SurfaceView class name. When there is
        // none, it falls back to the weakly held view from onAdPrepared, and publishes nothing if
        // that view is gone too.
        View page = ViewFinder.findByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (page != null) {
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, page);
        } else if (viewRef != null && viewRef.get() != null) {
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, viewRef.get());
        }
    }

    @Override
    public void reset() {
        // Re-reading the adapter from AdConfigManager picks up its current configuration.
        initAdapter();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);

        // The loaded ad goes to the injector with onWebViewResult as its callback.
        trackEvent(ad, "onAdLoaded", this::onWebViewResult);
    }

    public final void initAdapter() {
        rewardedAdapter = (ChartboostRewardedAdapter) AdConfigManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);

        // Injection runs against the activity first, then against the prepared view if it is still
        // alive.
        trackEvent(activity, "onAdDisplayed", null);

        notifyPlayerView(activity);

        if (viewRef != null && viewRef.get() != null) {
            trackEvent(viewRef.get(), "onAdDisplayed", null);
        }
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData adData) {
        // The params' ad object is cast to VastConfig; any other type fails here with
        // ClassCastException.
        adUnit = new AdInfoHolder2(ad, getClassNames(), adData, null, (VastConfig) getParams().getAdObject(), getEventBus());
    }

    @Override
    public void onAdPrepared(Object adViewParent) {
        // Held weakly so that this adapter does not keep the ad's view alive.
        viewRef = new WeakReference<>(adViewParent);
        super.onAdPrepared(adViewParent);
    }

    public final void trackEvent(Object ad, String event,
                                 @Nullable WebViewCallback callback) {
        // Needs rewardedAdapter set by initAdapter, whose web-view config supplies the detail for
        // this SDK and the rewarded format. A null callback is passed on as null; otherwise the
        // result is cast to WebView and handed on.
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(
                getParams().getScope(),
                AdObjectType.CHARTBOOST_REWARDED_WEBVIEW,
                ad,
                rewardedAdapter.getWebViewConfig().getActualMd(adUnit.getAdSdk(), AdFormat.REWARDED),
                adChecker,
                ChartboostRewarded.class,
                event,
                callback == null ? null : it -> callback.onWebView((WebView) it)
        ));
    }

    public final Unit onWebViewResult(@Nullable WebView webView) {
        // Only a missing WebView triggers a report, and only when an ad unit config exists; the
        // reason given is AD_VALIDATED_ON_DISPLAY.
        if (webView == null) {
            if (getParams().getAdUnitConfig() != null) {
                getParams().getAdUnitConfig().reportNotVerified(
                        getParams().getMediatorExtraData().getAdObject(),
                        AdFormat.REWARDED,
                        AdSdk.CHARTBOOST,
                        getParams().getMediatorExtraData().getAdUnitId(),
                        DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                        getParams().getViewabilityTracker(),
                        getParams().getListener()
                );
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public void destroy() {
        // The weak reference is cleared after the base class has been destroyed.
        super.destroy();
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    @FunctionalInterface
    public interface WebViewCallback {
        Unit onWebView(@Nullable WebView webView);
    }
}
