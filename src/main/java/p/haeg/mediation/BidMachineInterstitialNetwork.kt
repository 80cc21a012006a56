/*
 * Adapts a BidMachine interstitial to the shared adapter flow. The companion builds the feature
 * controller from the mediator data before the base class exists, init binds the shown ad into a
 * MediatedAdWrapper, and load and display events go to a WebView injector scheduled through
 * webViewLoader. The BidMachine interstitial config is read at construction and again on each
 * reset.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineInterstitialNetwork(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter(adNetworkParams, createNetworkParams(adNetworkParams), false) {

    // SDK data
    private var interstitialAd = loadInterstitialAd()

    init {
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adView ?: return
        mediatorExtraData ?: return
        // Binding stops unless the params already carry a BaseAdData as the ad object; the cast
        // checks only BaseAdData, not its type argument.
        val adData = adNetworkParams.adObject as? BaseAdData<Any> ?: return

        adUnit = MediatedAdWrapper(
            adView,
            adInstance?.adParams?.displayActivityClassNameList,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            adData,
            eventBus
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The display event is sent with an empty callback, so its WebView result is ignored.
        sendToWebView(activity, "onAdDisplayed") { }
    }

    override fun reset() {
        super.reset()
        // Re-reads the config so later injections use the current entry rather than the one read
        // at construction.
        interstitialAd = loadInterstitialAd()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        sendToWebView(adObject, "onAdLoaded") {
            // When the callback gets a null WebView, the ad is reported not verified with the
            // reason that it is validated on display; nothing is reported when no ad unit config
            // is set.
            if (it == null) {
                adNetworkParams.adUnitConfig?.run {
                    reportNotVerified(
                        adNetworkParams.mediatorExtraData.getAdObject(),
                        AdFormat.INTERSTITIAL,
                        AdSdk.BID_MACHINE,
                        adNetworkParams.mediatorExtraData.getAdUnitId(),
                        DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                        adNetworkParams.viewabilityTracker,
                        adNetworkParams.listener
                    )
                }
            }
        }
    }

    /**
     * Returns null when the manager has no BidMachine interstitial entry or the entry is not an
     * AdNetworkConfig8.
     */
    private fun loadInterstitialAd(): AdNetworkConfig8? {
        return AdConfigManager.getInstance().getAdapter(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? AdNetworkConfig8
    }

    fun sendToWebView(networkAd: Any?, methodName: String, callback: ((WebView?) -> Unit)) {
        networkAd ?: return
        // A null config or nested value passes 0 to the injector; a null networkAd schedules
        // nothing.
        webViewLoader.scheduleLoad(
            WebViewJsInjector(
                adNetworkParams.scope,
                AdObjectType.BID_MACHINE_INTERSTITIAL_WV,
                networkAd,
                interstitialAd?.wv?.md ?: 0,
                adChecker,
                BidMachineInterstitialNetwork::class.java,
                methodName,
                callback
            )
        )
    }

    companion object NetworkParamsFactory {
        /**
         * Runs before the base constructor, so it reads only from the params; the two activity
         * class names go into the config as display activities.
         */
        fun createNetworkParams(adNetworkParams: AdNetworkParams): AdFeatureController {
            val adConfig = AdConfig5(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.BID_MACHINE,
                displayActivityClassNameList = listOf(
                    "com.explorestack.iab.mraid.MraidActivity",
                    "io.bidmachine.rendering.ad.fullscreen.FullScreenActivity"
                ),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.getAdUnitId()
            )
            return AdFeatureController(adConfig)
        }
    }
}
