package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidGamInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter(
        adNetworkParams,
        RewardedAdData(
            RewardedAdConfig(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                listOf("com.google.android.gms.ads.AdActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.mediatorKey,
                null
            )
        ),
        false
    ), PrebidBaseConfig {

    val playerConfigController = PlayerConfigProvider(adNetworkParams)

    init {
        initAdNetwork(adNetworkParams.getAdView(), adNetworkParams.mediatorExtraData, null, AdNetworkOptions())
        adDetails.setHeaderBiddingProperties((adNetworkParams.adObject as? PrebidInterstitialData)?.adListener)
    }

    override fun getPlayerConfig(
        adDataType: AdMarkupType2,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase? {
        return playerConfigController.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun destroy() {
        super.destroy()
        releaseResources()
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        getNetworkConfig().webView?.let {
            ReflectionUtils.onObjectFound(
                AdPlacement.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adView,
                it.md,
                webViewHandler::onWebViewFound
            )
        }
    }

    override fun setupBidding(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        inAppBiddingHandler = adNetworkParams.inAppBidding?.let {
            PrebidAdWrapper(
                it,
                adData?.config?.activities,
                adNetworkParams.adObject as PrebidAdNetworkData,
                mediatorExtraData,
                null,
                eventBus
            )
        }
    }

    override fun getNetworkConfig(): AdConfigBody {
        return playerConfigController.getNetworkConfig()
    }

    fun releaseResources() {
        playerConfigController.release()
    }

}
