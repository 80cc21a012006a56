/*
 * Runs an ad session for Nimbus banners, using a feature controller built from the request's event
 * bus, scope and mediation data. Construction calls onAdReady with the ad view. When a bid is
 * present, onAdProviderReady builds an in-app bidding handler from it. On load, the bid is
 * reported as the loaded object, and the Nimbus response is searched asynchronously for a WebView
 * to attach to verification.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class NimbusBannerAdapter(adNetworkParams: AdNetworkParams) :
    AbstractAdSession(adNetworkParams, buildAdData(adNetworkParams)) {

    override fun getVerificationStatus(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(obj: Any?) {
        // Without a bid, neither the base onAdLoaded nor the WebView search runs.
        if (adNetworkParams.bidding == null) return
        super.onAdLoaded(adNetworkParams.bidding)
        ReflectionUtils.findFieldAsync(null, WebView::class.java, NimbusResponseProvider.getResponse(adNetworkParams),
            10) {
            verificationController.attachWebView(it)
        }
    }

    /**
     * Left empty, so prepare events trigger no action here.
     */
    override fun onAdPrepared(adObject: Any?) {}

    override fun onAdProviderReady(obj: Any?, mediatorExtraData: MediatorExtraData?) {
        // A null bid leaves adNetworkHandler null; the cast requires adObject to be an
        // InAppBidMarkup and throws ClassCastException otherwise.
        adNetworkHandler = adNetworkParams.bidding?.let { bidMarkup ->
            InAppBiddingAd(bidMarkup, adNetworkParams.adObject as InAppBidMarkup, mediatorExtraData, AdFormatType.NATIVE_BANNER_AD, eventBus)
        }
    }

    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    private companion object {
        /**
         * Called in the superclass argument list before any instance exists, so it lives in the
         * companion and uses only the params.
         */
        private fun buildAdData(adNetworkParams: AdNetworkParams): AdFeatureController {
            val config = AdConfig5(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.NIMBUS,
                displayActivityClassNameList = listOf(),
                presentationAdFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = null
            )
            return AdFeatureController(adParams = config)
        }
    }
}
