/*
 * Verifies Prebid interstitials for mediation. verifyAd either skips the ad with a reason or wraps
 * it in MediatorExtraData, builds network params and an adapter, and reports the load to the
 * adapter's listener. That listener is kept on the instance, and startTrackingWithListener later
 * tells it the ad is prepared. So verifyAd must run first for the prepare step to reach anything.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidAdMediationAdapter (mediationParams: MediationParams): BaseMediationAdapter<Any>(mediationParams) {


    override fun verifyAd(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        creativeUuid: String?,
        bidKey: String?,
        mediatorAdUnitId: String?,
        mediatorKey: String?,
        extras: Map<String, Any>?,
        listener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(adObject, adUnitId, adNetworkSdk, creativeUuid, bidKey, mediatorAdUnitId, mediatorKey, extras, listener)
        if (shouldSkipVerification(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }
        val extraData = createAdData(adObject, creativeUuid ?: "", adUnitId)
        extraData.setAdUnitId(adUnitId)
        // The mediator key wins over the mediator ad unit id as the placement, and if both are
        // null, placementId is null.
        extraData.placementId = mediatorKey ?: mediatorAdUnitId
        extraData.setExtras(extras, adFormat)
        extraData.setPayload(bidKey)
        extraData.setAdNetworkSdk(adNetworkSdk)
        val baseAdNetworkParams = createAdNetworkParams(adObject, extraData, listener)
        // The listener is only reached when there is both an adapter and a listener. It gets the
        // adapter's view as loaded, and its own verificationStatus is returned. Otherwise the
        // result is DO_NOT_WAIT.
        val adapter = AdAdapterFactory.createAdapter(baseAdNetworkParams)
        adListener = adapter?.getAdListener()
        adListener?.let {
            it.onAdLoaded(adapter?.adNetworkParams?.getAdView())
            return it.verificationStatus
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    private fun shouldSkipVerification(
        adNetworkSdk: AdSdk,
        adObject: Any
    ): Boolean {
        // A non-null reason means the ad is not verified at all. The listener hears the
        // interstitial format, the SDK id as an Int, its name and the current time in
        // milliseconds, and true makes verifyAd return DO_NOT_WAIT.
        val optOutAdIfBlocked = getNotVerifyReason(adNetworkSdk)
        return if (optOutAdIfBlocked != null) {
            verificationListener?.onAdNotVerified(adObject, AdFormat.INTERSTITIAL, optOutAdIfBlocked, adNetworkSdk.id.toInt(), adNetworkSdk.getName(), System.currentTimeMillis())
            true
        } else false
    }

    override fun startTrackingWithListener(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        creativeUuid: String?,
        bidKey: String?,
        mediatorAdUnitId: String?,
        mediatorKey: String?,
        extras: Map<String, Any>?,
        listener: AdQualityListener?
    ) {
        super.startTrackingWithListener(adObject, adUnitId, adNetworkSdk, creativeUuid, bidKey, mediatorAdUnitId, mediatorKey, extras, listener)
        // The superclass runs first. The prepare call then relies on the listener stored by
        // verifyAd and does nothing while that is null.
        adListener?.onAdPrepared(adObject)
    }

    /**
     * Whatever is passed in, the data is tagged with AdSdk.XMEDIATOR and the interstitial format,
     * with bidResponse kept as given.
     */
    fun createAdData(view: Any, bidResponse: String?, extraData: Any?): MediatorExtraData {
        return MediatorExtraData(AdSdk.XMEDIATOR, view, AdFormat.INTERSTITIAL, bidResponse)
    }
}
