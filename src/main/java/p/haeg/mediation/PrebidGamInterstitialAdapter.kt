/*
 * Adapts Prebid interstitials for ad checking. The base adapter is set up with the Prebid SDK, the
 * interstitial format and the AdActivity class name. This class also serves the player and Prebid
 * configs through a PlayerConfigProvider. It binds the ad on construction, and after load it hunts
 * for the MRAID WebView to hand to the checker.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidGamInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter(
        adNetworkParams,
        AdFeatureController(
            AdConfig5(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                listOf("com.google.android.gms.ads.AdActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.placement,
                null
            )
        ),
        false
    ), AdConfigHolder3 {

    val playerConfigController = PlayerConfigProvider(adNetworkParams)

    init {
        // Kotlin runs initializers in order, so playerConfigController already exists when binding
        // happens here.
        bindAd(adNetworkParams.getAdView(), adNetworkParams.mediatorExtraData, null, AdCallbackConfig())
        // The safe cast gives null when adObject is not PrebidAdNetworkData, and the impression
        // then receives null header bidding data.
        adVerifier.impression?.setHeaderBiddingData((adNetworkParams.adObject as? PrebidAdNetworkData)?.adListener)
    }

    override fun getPlayerConfig(
        adDataType: AdMarkupType2,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase? {
        return playerConfigController.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun destroy() {
        super.destroy()
        // The provider is released only after the base class has finished its own teardown.
        releaseResources()
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        // The view is searched only when the Prebid config has a webView entry. Its md path
        // locates a WebView, and a found one goes to adChecker.attachWebView.
        getPrebidConfig().webView?.let {
            ReflectionUtils.onObjectFound(
                AdObjectType.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adView,
                it.md,
                adChecker::attachWebView
            )
        }
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // With no bidding data, adUnit becomes null. Otherwise the hard cast requires adObject to
        // be a PrebidAdNetworkData and throws for anything else.
        adUnit = adNetworkParams.bidding?.let {
            PrebidAdWrapper(
                it,
                adInstance?.adParams?.displayActivityClassNameList,
                adNetworkParams.adObject as PrebidAdNetworkData,
                mediatorExtraData,
                null,
                eventBus
            )
        }
    }

    override fun getPrebidConfig(): AdConfigBody {
        return playerConfigController.getPrebidConfig()
    }

    fun releaseResources() {
        playerConfigController.release()
    }

}
