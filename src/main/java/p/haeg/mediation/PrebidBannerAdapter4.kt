/*
 * Adapts a Prebid banner served through a mediator. The superclass gets a feature controller set
 * up for PREBID and BANNER, with the mediator SDK and placement taken from the params, and init
 * binds the ad from adNetworkParams. Player and Prebid configuration come from a
 * PlayerConfigProvider, which destroy releases after the superclass has torn down. Once an ad
 * loads, a WebView found inside it is attached to adChecker.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidBannerAdapter4(adNetworkParams: AdNetworkParams, reflectionIdParams: MediationRefIdParams) :
    BaseAdAdapter(adNetworkParams, AdFeatureController(
        AdConfig5(
        adNetworkParams.eventBus,
        adNetworkParams.scope,
        AdSdk.PREBID,
        emptyList(),
        AdFormat.BANNER,
        adNetworkParams.mediatorExtraData.mediatorSdk,
        adNetworkParams.mediatorExtraData.placement,
        null,
    )), false), AdConfigHolder3 {

    private val adapter = PlayerConfigProvider(adNetworkParams)
    private val bidParams: MediationRefIdParams = reflectionIdParams


    init {
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, AdCallbackConfig())
    }

    override fun getPlayerConfig(adDataType: AdMarkupType2, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? =
        adapter.getPlayerConfig(adDataType, playerConfigOwner)

    override fun destroy() {
        super.destroy()
        release()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // Runs only when the Prebid config has webView details; the search uses
        // bidParams.exoPlayer and details.md, and the callback casts the found object to WebView.
        getPrebidConfig().webView?.let { details ->
            ReflectionUtils.findObjectWithCallback(bidParams.exoPlayer, WebView::class.java, ad, details.md) { view ->
                adChecker.attachWebView(view as WebView)
            }
        }
    }

    /**
     * adUnit becomes a PrebidAdWrapper only when bidding data is present and is null otherwise;
     * the ad argument is not used.
     */
    override fun bindAd(ad: Any?, mediatorExtraData: MediatorExtraData?) {
        adUnit = adNetworkParams.bidding?.let {
            PrebidAdWrapper(
                it,
                null,
                PrebidResolver(adNetworkParams),
                mediatorExtraData,
                null,
                eventBus
            )
        }
    }

    override fun getPrebidConfig(): AdConfigBody = adapter.getPrebidConfig()

    fun release(){
        adapter.release()
    }

}
