/*
 * Builds the interstitial adapter for a Prebid ad. It wraps the params in a BidController, stores
 * that controller back on the params as the ad object, and attaches the bid through a weak
 * reference when one is found. It then picks reflection ids by markup type and mediator SDK. VAST
 * bids get PrebidInterstitialAdapter3 and all others get PrebidInterstitialAdapter2.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class AdAdapterFactory2 {

    fun createAd(
            adNetworkParams: AdNetworkParams,
    ): AdAdapterListener {
        val bidController = BidController(adNetworkParams)
        adNetworkParams.adObject = bidController
        val bid = PrebidHelper.getBidObject(adNetworkParams)
        bid?.let {
            // Runs only for a non-null bid; with no bid, the controller keeps no reference and its
            // data type and VAST check are used as they stand.
            bidController.setRef(WeakReference(bid))
        }
        // Read after setRef, so any data type it set is already in place when the config is
        // chosen.
        val config = getAdConfig(adNetworkParams, bidController.dataType)
        return if (bidController.isVast()) PrebidInterstitialAdapter3(adNetworkParams, config)
        else PrebidInterstitialAdapter2(adNetworkParams, config)
    }

    private fun getMraidAdConfig(q: AdNetworkParams): MediationRefIdParams {
        // Only AdMob and MAX mediators get ids; any other mediator gets a default
        // MediationRefIdParams.
        return when (q.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB -> MediationRefIdParams(
                webView = AdObjectType.PREBID_ADMOB_INTERSTITIAL_MRAID_WEBVIEW,
                androidDialog = AdObjectType.PREBID_ADMOB_INTERSTITIAL_MRAID_DIALOG
            )

            AdSdk.MAX -> MediationRefIdParams(
                webView = AdObjectType.PREBID_MAX_INTERSTITIAL_MRAID_WEBVIEW,
                androidDialog = AdObjectType.PREBID_MAX_INTERSTITIAL_MRAID_DIALOG
            )

            else -> MediationRefIdParams()
        }
    }

    /**
     * Unlike MRAID, VAST also carries an ExoPlayer id, one per mediator.
     */
    private fun getVastAdConfig(q: AdNetworkParams): MediationRefIdParams {
        return when (q.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB -> MediationRefIdParams(
                webView = AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_WEBVIEW,
                androidDialog = AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_DIALOG,
                exoPlayer = AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_EXOPLAYER
            )

            AdSdk.MAX -> MediationRefIdParams(
                webView = AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_WEBVIEW,
                androidDialog = AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_DIALOG,
                exoPlayer = AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_EXOPLAYER
            )

            else -> MediationRefIdParams()
        }
    }

    private fun getAdConfig(q: AdNetworkParams, s: AdMarkupType2): MediationRefIdParams {
        return when (s) {
            AdMarkupType2.MRAID -> getMraidAdConfig(q)
            AdMarkupType2.VAST -> getVastAdConfig(q)
            else -> MediationRefIdParams()
        }
    }
}
