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
        initializeAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
        val metaDataExtractor = adNetworkParams.adObject as? PrebidAdNetworkData
        metaDataHolder.update(metaDataExtractor?.adListener)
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
        super.onAdLoaded(PrebidHelper.getBidObject(adNetworkParams))

        getPrebidConfig().webView?.let {
            retrieveAndInvoke(
                placement = AdObjectType.PREBID_GAM_INTERSTITIAL_VAST_WEBVIEW,
                clazz = WebView::class.java,
                adObject = adObject,
                methodData = it.getVastMD(),
                action = verificationController::attachWebView
            )
        }
    }

    override fun onAdProviderReady(adObject: Any?, adNetworkEvent: MediatorExtraData?) {
        network = adNetworkParams.bidding?.let { bidding ->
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
        createHelper(adObject)
    }

    companion object {
        private fun createAdData(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                adParams = FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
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
