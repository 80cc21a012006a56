/*
 * Monitors a Prebid banner ad running under a mediator. Its session is built from a PREBID banner
 * AdConfig5 using the mediator and placement from the params, and the ad is reported ready during
 * init. Player and Prebid config both come from one PlayerConfigProvider, which is released when
 * the ad pauses. On load, the bid object replaces the view tag. If the Prebid config has webView
 * details, the WebView found there is handed to verification.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidBannerNetwork(
    adNetworkParams: AdNetworkParams
) : AbstractAdSession(adNetworkParams, AdFeatureController(
    AdConfig5(adNetworkParams.eventBus, adNetworkParams.scope, AdSdk.PREBID,
        emptyList(), AdFormat.BANNER,
        adNetworkParams.mediatorExtraData.mediatorSdk,
        adNetworkParams.mediatorExtraData.placement,
        null))), AdConfigHolder3 {

    /**
     * Declared above init, so it is already set when onAdReady runs during init.
     */
    private val playerConfigProvider: PlayerConfigProvider = PlayerConfigProvider(adNetworkParams)

    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
        // Passes null when adObject is not a BiddingAdNetwork. If impression is null, the call is
        // skipped.
        adProvider.impression?.setHeaderBiddingData((adNetworkParams.adObject as? BiddingAdNetwork)?.adListener)
    }

    override fun getPlayerConfig(
        adDataType: AdMarkupType2,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdPaused() {
        super.onAdPaused()
        // Releases the config provider after the base pause handling has run.
        stopAdapter()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun getPrebidConfig(): AdConfigBody {
        return playerConfigProvider.getPrebidConfig()
    }

    override fun onAdLoaded(adViewTag: Any?) {
        val bidObject = PrebidHelper.getBidObject(adNetworkParams)
        // The incoming adViewTag is ignored; the base handler receives the bid object instead.
        super.onAdLoaded(bidObject)
        // When the config has no webView details, no WebView is attached.
        getPrebidConfig().webView?.let { details ->
            ReflectionUtils.attachAdObject(
                AdObjectType.PREBID_GAM_BANNER_VAST_WEBVIEW,
                WebView::class.java,
                bidObject,
                details.vastMD) {
                verificationController.attachWebView(it as WebView)
            }
        }
    }

    override fun onAdPrepared(adViewTag: Any?) {
        //not used for this network
    }

    override fun onAdProviderReady(target: Any?, params: MediatorExtraData?) {
        // adNetworkHandler becomes null when bidding is null. When bidding is set, adObject must
        // be a PrebidAdNetworkData or the cast throws.
        adNetworkHandler = adNetworkParams.bidding?.let {
            PrebidAdWrapper(
                it,
                null,
                adNetworkParams.adObject as PrebidAdNetworkData,
                params,
                AdFormatType.NATIVE_BANNER_AD,
                eventBus
            )
        }
    }

    fun stopAdapter() {
        playerConfigProvider.release()
    }
}
