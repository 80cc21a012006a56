/*
 * Connects a Pangle banner to the verification pipeline. The companion builds a controller with no
 * display activities and a reflection-based player handler, and init loads the banner config
 * before handing the ad view to onAdReady. attachAd wraps the config in a Pangle banner adapter,
 * and later callbacks read that adapter for the ad type and the ad's JSON data. When a result is a
 * PAGBannerAd, findAdObject locates its WebView through reflection for monitoring. onAdPaused
 * reloads the config, which a later attachAd will use.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleBannerAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdVerifier(
    adNetworkParams,
    createAdNetworkConfig(adNetworkParams),
) {


    companion object PangleBannerFactory {
        private fun createAdNetworkConfig(q: AdNetworkParams) =
            AdFeatureController(AdConfig5(
                eventBus = q.getEventBus(),
                scope = q.getScope(),
        adSdk = AdSdk.PANGLE,
                displayActivityClassNameList = emptyList(),
        presentationAdFormat = AdFormat.BANNER,
                mediationSdk = q.getMediatorExtraData().getMediatorSdk(),
                adUnitId = q.getMediatorExtraData().getNetworkId(),
            playerMuter = createPlayerConfig(q)
            ))

        /**
         * Uses JSON markup and no shared-preferences stats key.
         */
        private fun createPlayerConfig(q: AdNetworkParams): ReflectiveQuietPlayerHandler =
            ReflectiveQuietPlayerHandler(
                PlayerParams(AdSdk.PANGLE, AdFormat.BANNER, AdMarkupType2.JSON, coroutineScope = q.getScope(),
                    AdObjectType.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = null,
                    PlayerConfigOwner.AD
                )
            )
    }

    var pangleConfig : BannerConfig? = null

    init {
        loadConfig()
        onAdReady(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null)
    }

    override fun attachAd(bannerAd: Any?, extraData: MediatorExtraData?) {
        extraData ?: return
        // A null config leaves networkAdapter null, so isVideoAd returns false and parseResult
        // returns null.
        networkAdapter = pangleConfig?.let { PangleBannerAdapter3(
            extraData,
            AdFormatType.NATIVE_BANNER_AD,
            AdFormat.BANNER,
            PangleBannerAdData(it),
            null,
            eventBus
        ) }
    }

    override fun onAdPaused() {
        super.onAdPaused()
        loadConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // Player data is published only for native ads with video.
        if(isVideoAd()) {
            eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad)
        }
    }

    fun isVideoAd(): Boolean {
        return networkAdapter?.getAdType() == AdFormatType.UNIFIED_NATIVE_AD_WITH_VIDEO
    }

    fun loadConfig() {
        // A null result makes the cast throw rather than store null.
        pangleConfig = AdConfigManager.getInstance().getAdapter(AdSdk.PANGLE,AdFormat.BANNER) as BannerConfig
    }

    override fun parseResult(data: Any): JSONObject? {
        // Copies the adapter's ad type into the session before the ad data is returned.
        networkAdapter?.getAdType()?.let {
            adSession?.setAdFormatType(it)
        }
        // Returns null unless the ad info data is a JSONObject.
        return networkAdapter?.getAdInfo()?.getData() as? JSONObject
    }

    override fun findAdObject(result: Any?, mcl: String?): Any? {
        result ?: return result
        // The class check by name keeps the PAGBannerAd cast from failing when the Pangle SDK is
        // absent.
        if(AdUtils.isClassPresentCached("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            (result as? PAGBannerAd)?.let {
                webViewMonitor.attachWebView(
                    ReflectionUtils.findObject(
                    AdObjectType.PANGLE_JSON_BANNER_WEBVIEW,
                    WebView::class.java, it.getBannerView(), pangleConfig?.webView?.jsonMD
                ))
            }
        }
        // The result is returned unchanged; the web view lookup is only a side effect.
        return result
    }

    override fun extractAd(result: Any?): Any? {
        return null
    }
}
