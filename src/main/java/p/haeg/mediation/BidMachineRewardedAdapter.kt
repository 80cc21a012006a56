/*
 * Adapts BidMachine rewarded ads. The companion factory builds the feature controller handed to
 * the base class from a config naming two fullscreen activity classes. Construction loads the
 * BidMachine rewarded config and wraps the ad in a MediatedAdWrapper; reset reloads the config
 * after the base reset. Both a load and an activity display schedule a WebView JS injection job,
 * and that job reads its md value from the loaded config.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineRewardedAdapter(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    createParams(adNetworkParams),
    false
) {

    /**
     * Null when no adapter config is registered or it is of another type; sendToWebView then uses
     * md 0.
     */
    private var rewardedConfig: BidMachineConfig? = null

    init {
        // Loaded before binding so that later callbacks find the config in place.
        loadConfig()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun bindAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // adUnit stays unset if the object or extra data is null, or if the params' ad object is
        // not a BaseAdData.
        val objectToWrap = adObject ?: return
        val mediatorExtraDataToWrap = mediatorExtraData ?: return
        val adNetworkAdObject = adNetworkParams.adObject as? BaseAdData<Any> ?: return

        adUnit = MediatedAdWrapper(
            objectToWrap,
            adInstance?.adParams?.displayActivityClassNameList,
            AdFormat.REWARDED,
            mediatorExtraDataToWrap,
            adNetworkAdObject,
            eventBus
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The WebView callback is empty, so a display only schedules the job.
        sendToWebView(activity, "onAdDisplayed") {}
    }

    override fun reset() {
        super.reset()
        loadConfig()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // The loaded ad object itself is handed to sendToWebView as the injection target.
        sendToWebView(adObject, "onAdLoaded") {}
    }

    private fun loadConfig() {
        rewardedConfig =
            AdConfigManager.getInstance().getAdapter(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? BidMachineConfig
    }


    private fun sendToWebView(
        activity: Any?,
        methodName: String,
        onWebViewListener: (WebView?) -> Unit
    ) {
        // A null target schedules no job.
        if (activity == null) return

        val webViewLoader = webViewLoader
        val job = WebViewJsInjector(
            adNetworkParams.scope,
            AdObjectType.BID_MACHINE_REWARDED_WV,
            activity,
            rewardedConfig?.wvDetails?.md ?: 0,
            adChecker,
            BidMachineInterstitialNetwork::class.java,
            methodName,
            onWebViewListener
        )
        webViewLoader.scheduleLoad(job)
    }
    companion object Factory {
        fun createParams(adNetworkParams: AdNetworkParams): AdFeatureController {
            val adSdk: AdSdk = AdSdk.BID_MACHINE
            val adFormat = AdFormat.REWARDED
            // These two activity class names are the screens the config lists for this rewarded
            // format.
            val adConfig = AdConfig5(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                adSdk,
                listOf(
                    "com.explorestack.iab.mraid.MraidActivity",
                    "io.bidmachine.rendering.ad.fullscreen.FullScreenActivity"
                ), adFormat,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.getAdUnitId()
            )
            return AdFeatureController(adConfig)
        }
    }
}
