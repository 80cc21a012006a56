/*
 * Verifies AdMob banner ads by adapting them into the shared BaseAdVerifier flow. The companion
 * builds the feature controller for AdMob banners, with no display activities. Construction loads
 * the banner adapter config and immediately reports the ad as ready with the incoming view.
 * attachAd wraps the ad data in AdMobAdWrapper, and parseResult later reads that wrapper's info,
 * so attachAd must succeed before parseResult returns anything.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class AdMobBannerAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdVerifier(adNetworkParams, createParams(adNetworkParams)) {

    private var bannerConfig: AdMobAdapter? = null

    companion object {

        private fun createParams(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                AdConfig5(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.ADMOB,
                    displayActivityClassNameList = emptyList(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.networkId
                )
            )
        }
    }

    init {
        loadBannerConfig()
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }
        override fun attachAd(targetObject: Any?, extraData: MediatorExtraData?) {
            if (extraData == null) return
            try {
                // The cast is unchecked, so a mismatched adObject fails at use and lands in the
                // catch; networkAdapter then keeps its previous value.
                val metaDataExtractor = adNetworkParams.adObject as BaseAdData<Any>
                networkAdapter = AdMobAdWrapper(targetObject, extraData, metaDataExtractor)
            } catch (err: Exception) {
                Logger2.logException(err)
            }
        }


        override fun reset() {
        super.reset()
        // Reloading after super.reset() keeps bannerConfig in step with the current config
        // registry.
        loadBannerConfig()
    }

    override fun onAdLoaded(networkModule: Any?) {
        // Set before super.onAdLoaded so the base class sees the pending delay while it handles
        // the load.
        isPendingDelay = true
        super.onAdLoaded(networkModule)
    }

    fun loadBannerConfig() {
        // The non-null cast throws if the registry holds no AdMobAdapter for ADMOB/BANNER.
        bannerConfig =
            AdConfigManager.getInstance()
                .getAdapter(AdSdk.ADMOB, AdFormat.BANNER) as AdMobAdapter
    }

    /**
     * The data argument is ignored. The ad type is pushed to the session, and then the wrapper's
     * info is returned if it is a JSONObject, or null otherwise.
     */
    override fun parseResult(data: Any): JSONObject? {
        networkAdapter?.getAdType()?.let { bannerAdType ->
            adSession?.setAdFormatType(bannerAdType)
        }
        return with(networkAdapter?.adInfo) {
            this?.data as? JSONObject
        }
    }

    override fun findAdObject(adObject: Any?, adUnitId: String?): Any? {
        return adNetworkParams.adObject?.data
    }

    override fun extractAd(targetObject: Any?): Nothing? {
             return null
    }

}
