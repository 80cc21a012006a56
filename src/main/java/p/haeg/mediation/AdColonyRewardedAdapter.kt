/*
 * Wires AdColony rewarded ads into the shared adapter base. The companion builds the feature
 * controller that is handed to the superclass constructor. init reads the rewarded config and then
 * binds the ad unit. showAd looks for the AdColony interstitial inside the shown object and polls
 * it for its WebView. The config has to be read in init before bindAd, because bindAd passes it
 * into the ReflectionAdData, and showAd reads it again for the field lookups and the poller
 * timings.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class AdColonyRewardedAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter(adNetworkParams, AdColonyRewardedAdapter.Companion.create(adNetworkParams), false) {
    /**
     * Set only by loadConfig. Because it is lateinit, reading it before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var config: RewardedAdParams

    companion object {
        /**
         * Lives in the companion because its result is needed as a superclass constructor
         * argument, before any instance member can be used.
         */
        fun create(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                AdConfig5(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.ADCOLONY,
                    listOf("com.adcolony.sdk.AdColonyInterstitialActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }
    }


    init {
        loadConfig()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun onAdDestroyed() {
        adUnit.release()
    }

    override fun onAdLoaded(adObject: Any?) {
        // Runs only when adUnitConfig is non-null. It reports with the stored mediatorExtraData ad
        // object rather than the adObject argument.
        getParams().adUnitConfig?.apply {
            this.reportNotVerified(
                getParams().mediatorExtraData.adObject,
                AdFormat.REWARDED,
                AdSdk.ADCOLONY,
                getParams().mediatorExtraData.adUnitId,
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getParams().viewabilityTracker,
                getParams().listener
            )
        }
    }

    fun loadConfig() {
        // This is a non-safe cast, so if the registry returns null or another type, construction
        // fails with an exception here.
        config =
            AdConfigManager.getInstance()
                .getAdapter(AdSdk.ADCOLONY, AdFormat.REWARDED) as RewardedAdParams
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // adInstance may be null, in which case the wrapper gets a null class-name list.
        val features = adInstance?.adParams

        adUnit = MaxAdWrapper(
            adView,
            features?.displayActivityClassNameList,
            mediatorExtraData,
            ReflectionAdData(AdObjectType.ADCOLONY_REWARDED_DATA, config),
            eventBus
        )
    }

    override fun showAd(adObject: Any?) {
        super.showAd(adObject)

        // look up the AdColony interstitial inside the shown ad object
        val interstitial: AdColonyInterstitial? = ReflectionUtils.findField(
            AdColonyInterstitial::class.java, adObject, config.getObjConfig().md
        )

        // No poller is created when the interstitial field isn't found.
        interstitial?.let {
            val strartAt = System.currentTimeMillis()
            val pollingConfig = config.getDynamicPollerConfig()
            // The poller uses the config's initial delay, timeout and delayMultiplayer, and runs
            // on the params' scope.
            DynamicPoller.create(
                PollerConfig(
                    pollingConfig.initialDelayMS,
                    pollingConfig.timeoutMS,
                    pollingConfig.delayMultiplayer,
                    getParams().scope,
                    AdColonyRewardedAdapter::class.java.simpleName,
                    "Adcolony Webview"
                ),
                {
                    // Probe run by the poller: it returns the WebView found inside the
                    // interstitial, or null.
                    val newWebView = ReflectionUtils.findFieldForType(
                        AdObjectType.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java,
                        interstitial,
                        config.getWebViewConfig().md
                    )
                    newWebView
                },
                { newWebView: WebView? ->
                    adChecker.attachWebView(newWebView)
                    // attachWebView receives the result even when it is null. Only the null case
                    // is also reported to webViewLoader, along with the time difference from
                    // strartAt.
                    if (newWebView == null) {
                        webViewLoader.reportMissingWebView(
                            interstitial,
                            config.getWebViewConfig().md,
                            AdColonyRewardedAdapter::class.java,
                            "onAdDisplayed",
                            strartAt - System.currentTimeMillis()
                        )
                    }
                }
            )

        }
    }
}
