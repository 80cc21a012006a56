/*
 * Verifies Vungle rewarded ads through the shared BaseAdVerifier flow. The companion holds one
 * VungleAd config for all instances. It loads that config when the class is first initialised and
 * again on each reset. When the ad activity appears, that config's poller settings drive a
 * DynamicPoller. The poller searches the activity for a WebView and hands it to webViewMonitor.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class VungleRewardedAdNetwork(adNetworkParams: AdNetworkParams) :
    BaseAdVerifier(adNetworkParams, createParams(adNetworkParams)) {

    companion object {

        /**
         * Shared by every instance; reset() on any instance reloads it for all of them.
         */
        private var instance: VungleAd? = null

        init {
            initialize()
        }

        fun initialize() {
            setInstance(
                AdConfigManager.getInstance()
                    .getAdapter(AdSdk.VUNGLE, AdFormat.REWARDED) as? VungleAd
            )
        }

        fun setInstance(vungleAd: VungleAd?) {
            instance = vungleAd
        }

        fun createParams(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                AdConfig5(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.VUNGLE,
                    displayActivityClassNameList = listOf("com.vungle.ads.internal.ui.VungleActivity"),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.networkId
                )
            )
        }
    }

    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun parseResult(data: Any): JSONObject? {
        return with(networkAdapter?.adInfo) {
            this?.data as? JSONObject
        }
    }

    override fun reset() {
        super.reset()
        initialize()
    }

    override fun attachAd(targetObject: Any?, extraData: MediatorExtraData?) {
        // Both arguments are required; with either one null, networkAdapter is left unchanged.
        if (targetObject == null) return
        if (extraData == null) return

        networkAdapter = BannerSession(
            targetObject,
            adInstance?.adParams?.displayActivityClassNameList,
            extraData,
            AdFormat.REWARDED,
            adNetworkParams.adObject as VungleAdData,
            eventBus
        )
    }

    override fun onAdPrepared(networkModule: Any?) {
        // Preparation is treated as display for this format.
        notifyAdDisplayed(networkModule)
    }

    override fun findAdObject(adObject: Any?, adUnitId: String?): Any? {
        return adObject
    }

    override fun extractAd(targetObject: Any?): Any? {
        return null
    }

    override fun onAdActivityDisplayed(adActivity: Activity?) {
        super.onAdActivityDisplayed(adActivity)
        // Without a dynamicPollerConfig, no poller is started and no WebView is attached.
        with(instance?.dynamicPollerConfig) {
            if (this != null) {
                DynamicPoller.create(
                    dynamicPollerParams = PollerConfig(
                        delayMs = this.initialDelayMS,
                        periodMs = this.timeoutMS,
                        retryCount = this.delayMultiplayer,
                        coroutineScope = adNetworkParams.scope,
                        primaryId = "VungleRewardedJsonAdNetwork_dmp_pref_key",
                        secondaryId = "VungleRewardedJsonAdNetwork"
                    ),
                    content = {
                        WebViewUtils.findWebViewInActivity(adActivity)
                    },
                    callback = { webView -> webViewMonitor.attachWebView(webView) }
                )
            }
        }
    }
}
