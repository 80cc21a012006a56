/*
 * Drives a Prebid interstitial VAST ad session that is reported as an interstitial. At
 * construction it marks the ad ready and passes the Prebid listener to the impression as
 * header-bidding data. On load it reports the Prebid bid object and, when the Prebid config has a
 * web view entry, searches the ad object for a WebView to attach to verification. Player and
 * Prebid config both come from one PlayerConfigProvider, which is released when the ad pauses.
 */
package p.haeg.mediation

import android.webkit.WebView

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidInterstitialVastAdapter(
    adNetworkParams: AdNetworkParams
) : AbstractAdSession(
    adNetworkParams,
    createAdData(adNetworkParams)
), AdConfigHolder3 {

    private val helper = PlayerConfigProvider(adNetworkParams)

    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
        // With as?, an ad object of another type passes null to the impression instead of
        // throwing.
        val metaDataExtractor = adNetworkParams.adObject as? PrebidAdNetworkData
        adProvider.impression?.setHeaderBiddingData(metaDataExtractor?.adListener)
    }

    override fun getPlayerConfig(
        adDataType: AdMarkupType2, playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return helper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdPaused() {
        super.onAdPaused()
        releaseHelper()
    }

    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adObject: Any?) {
        // The reported object comes from the params, not from the adObject argument; the argument
        // is only the root of the WebView search.
        super.onAdLoaded(PrebidHelper.getBidObject(adNetworkParams))

        getPrebidConfig().webView?.let {
            ReflectionUtils.findObjectWithCallback(
                AdObjectType.PREBID_GAM_INTERSTITIAL_VAST_WEBVIEW,
                WebView::class.java,
                adObject,
                it.getVastMD(),
                verificationController::attachWebView
            )
        }
    }

    override fun onAdProviderReady(adObject: Any?, adNetworkEvent: MediatorExtraData?) {
        // Without bidding data no handler is set; with it, the ad object must be
        // PrebidAdNetworkData, because this plain cast throws ClassCastException otherwise.
        adNetworkHandler = adNetworkParams.bidding?.let { bidding ->
            PrebidAdWrapper(
                bidding,
                adInstance?.adParams?.displayActivityClassNameList,
                adNetworkParams.adObject as PrebidAdNetworkData,
                adNetworkEvent,
                AdFormatType.INTERSTITIAL_VAST,
                eventBus
            )
        }
    }

    override fun onAdPrepared(adObject: Any?) {
        // Preparing the ad is treated as its display here.
        notifyAdDisplayed(adObject)
    }

    companion object {
        private fun createAdData(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                adParams = AdConfig5(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.PREBID,
                    displayActivityClassNameList = listOf("com.google.android.gms.ads.AdActivity"),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placement,
                    null
                )
            )
        }
    }

    override fun getPrebidConfig(): AdConfigBody {
        return helper.getPrebidConfig()
    }

    private fun releaseHelper() {
        helper.release()
    }

}
