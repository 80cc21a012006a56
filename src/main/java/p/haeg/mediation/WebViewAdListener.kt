/*
 * Listeners that watch one network's ad through BaseAdAdapter. The constructor takes the network's
 * config for the format from AdConfigManager and binds the ad, which bind wraps in the network's
 * ad accessor. The WebView inside a loaded banner view, or inside the displayed full-screen
 * activity, is handed to the checker.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Each subclass passes a bind lambda whose receiver is this listener. That lets it read config,
 * getClassNames() and eventDispatcher while building its network's ad wrapper.
 */
abstract class WebViewAdListener(
    params: AdNetworkParams,
    sdk: AdSdk,
    format: AdFormat,
    activityNames: List<String>,
    private val bind: WebViewAdListener.(ad: Any?, mediatorExtraData: MediatorExtraData?) -> AdLoadResult,
) : BaseAdAdapter(
    params,
    AdFeatureController(
        AdConfig5(
            params.getEventBus(),
            params.getScope(),
            sdk,
            activityNames,
            format,
            params.getMediatorExtraData().getSdk(),
            params.getMediatorExtraData().getAdUnitId(),
        )
    ),
    false,
) {
    // Read before the ad is bound, since bind wraps the ad with it.
    val config: Any? = AdConfigManager.getInstance().getAdapter(sdk, format)

    /**
     * This block must stay below config. Kotlin runs property initializers and init blocks from
     * top to bottom, so moving it up would bind while config is still null.
     */
    init {
        bindAd(params.getAdView(), params.getMediatorExtraData(), null, null)
    }

    /**
     * The wrapper returned by the subclass's lambda becomes adUnit, so the ad object and extra
     * data given here decide what is watched.
     */
    override fun bindAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        adUnit = bind(adObject, mediatorExtraData)
    }

    /**
     * The super call runs first. A null ad object, or one that is not a View, is skipped by the
     * safe cast. The banner path gives the WebView to adChecker, while the activity path gives it
     * to adChecker.adSession.
     */
    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        (adObject as? View)?.let { adChecker.attachWebView(WebViewUtils.findWebView(it)) }
    }

    /**
     * The activity may be null, and it is passed on to findWebViewInActivity as it is.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        attachWebView(WebViewUtils.findWebViewInActivity(activity))
    }

    /**
     * Nothing is attached when no WebView was found.
     */
    private fun attachWebView(webView: WebView?) {
        webView?.let { adChecker.adSession.attachWebView(it) }
    }
}

/**
 * Each lambda casts config to the type its wrapper takes. A null config passes through the cast,
 * but a config of another type throws ClassCastException during construction. Banner listeners
 * pass no activity names.
 */
class FyberBannerListener(params: AdNetworkParams) :
    WebViewAdListener(params, AdSdk.FYBER, AdFormat.BANNER, emptyList(), { ad, extra ->
        FyberBannerAdapter(ad, extra, config as BannerPlacementConfig?)
    })

class GamBannerLoader(params: AdNetworkParams) :
    WebViewAdListener(params, AdSdk.GAM, AdFormat.BANNER, emptyList(), { ad, extra ->
        GamBannerAdapter2(ad, extra, config as AdUnitParserHolder?)
    })

class IronSourceBannerHandler(params: AdNetworkParams) :
    WebViewAdListener(params, AdSdk.IRONSOURCE, AdFormat.BANNER, emptyList(), { ad, extra ->
        IronSourceBannerAd(ad, extra, config as BannerAdapterConfig?)
    })

class InMobiBannerListener(params: AdNetworkParams) :
    WebViewAdListener(params, AdSdk.INMOBI, AdFormat.BANNER, emptyList(), { ad, extra ->
        InMobiBannerAd(ad, extra, config as BannerConfig3?)
    })

class MesonBannerListener(params: AdNetworkParams) :
    WebViewAdListener(params, AdSdk.MESON, AdFormat.BANNER, emptyList(), { ad, extra ->
        MesonBannerWrapper(ad, extra, config as NetworkConfigParser?)
    })

class MintegralBannerListener(params: AdNetworkParams) :
    WebViewAdListener(params, AdSdk.MINTEGRAL, AdFormat.BANNER, emptyList(), { ad, extra ->
        MintegralBannerAd(ad, extra, config as BannerAdWrapper?)
    })

/**
 * The full-screen listeners name the activity classes their ads are shown in. Their lambdas also
 * give the wrapper getClassNames() and eventDispatcher.
 */
class InMobiAdListenerBase(params: AdNetworkParams) :
    WebViewAdListener(params, AdSdk.INMOBI, AdFormat.REWARDED, listOf("com.inmobi.ads.rendering.InMobiAdActivity"), { ad, extra ->
        InMobiRewardedAd(ad, getClassNames(), extra, config as AdapterConfig?, eventDispatcher)
    })

class InterstitialLoader(params: AdNetworkParams) :
    WebViewAdListener(params, AdSdk.GAM, AdFormat.INTERSTITIAL, listOf("com.google.android.gms.ads.AdActivity"), { ad, extra ->
        GamInterstitialAd(ad, getClassNames(), extra, config as AdTemplateParser?, eventDispatcher)
    })

class MintegralAdapterObject(params: AdNetworkParams) :
    WebViewAdListener(
        params, AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL,
        listOf("com.mbridge.msdk.reward.player.MBRewardVideoActivity", "com.mbridge.msdk.newreward.player.MBRewardVideoActivity"),
        { ad, extra -> MintegralInterstitialAd2(ad, getClassNames(), extra, config as InterstitialConfig?, eventDispatcher) },
    )
