/*
 * Handles rewarded-ad verification for Appodeal mediation. verifyAd first rejects networks that
 * cannot be verified. It then builds MediatorExtraData, wraps it with the listener into network
 * params, and asks AdAdapterFactory for an adapter. The adapter and its listener are kept, the
 * listener gets onAdLoaded, and its verification status is returned. startTrackingWithListener
 * reuses that stored listener, so it only signals anything after verifyAd has produced one.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AppodealRewardedAdapter(mediationParams: MediationParams) : BaseMediationAdapter<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        placementId: String?,
        adNetworkSdk: AdSdk,
        adUnitId: String?,
        auctionId: String?,
        networkName: String?,
        fallbackNetworkName: String?,
        extras: Map<String, Any>?,
        listener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            placementId,
            adNetworkSdk,
            adUnitId,
            auctionId,
            networkName,
            fallbackNetworkName,
            extras,
            listener
        )

        // The listener has already been told why verification is skipped, so the method returns
        // without building anything.
        if (isAdNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null adUnitId is passed on as an empty string.
        val adParams = createAdParams(adObject, adUnitId ?: "", placementId)

        adParams.placementId = placementId
        // The fallback network name takes precedence over networkName when both are given.
        adParams.networkId = fallbackNetworkName ?: networkName
        adParams.setExtras(extras, adFormat)
        adParams.payload = auctionId
        adParams.setAdNetworkSdk(adNetworkSdk)

        // Returns DO_NOT_WAIT when the factory gives no adapter or the adapter has no listener,
        // although adapter is still assigned in that case.
        return createAdNetworkParams(adObject, adParams, listener).let { adNetworkParams ->
            AdAdapterFactory.createAdapter(adNetworkParams).also { adapter = it }?.let { adapter ->
                adListener = adapter.getAdListener()
                adListener?.let { adapterListener ->
                    adapterListener.onAdLoaded(adapter.adObject)
                    adapterListener.verificationStatus
                }
            }
        } ?: VerificationStatus.DO_NOT_WAIT
    }

    // Reports the ad as not verified when the network cannot be verified; returns true in that case
    fun isAdNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        // A null reason means the network can be verified.
        val notVerifiedReason = getNotVerifyReason(adNetworkSdk)

        if (notVerifiedReason != null) {
            // Reports with the network id as an Int and the current wall-clock time; returns true
            // even when no verificationListener is set.
            verificationListener?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                notVerifiedReason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    /**
     * Fixes the SDK as APPODEAL and the format as REWARDED; the caller fills the remaining fields
     * afterwards.
     */
    fun createAdParams(
        view: Any,
        adUnitId: String?,
        placementId: Any?
    ): MediatorExtraData {
        return MediatorExtraData(
            AdSdk.APPODEAL,
            view,
            AdFormat.REWARDED,
            adUnitId,
        )
    }

    override fun startTrackingWithListener(
        adObject: Any,
        placementId: String?,
        adNetworkSdk: AdSdk,
        adUnitId: String?,
        auctionId: String?,
        networkName: String?,
        fallbackNetworkName: String?,
        extras: Map<String, Any>?,
        listener: AdQualityListener?
    ) {
        super.startTrackingWithListener(
            adObject,
            placementId,
            adNetworkSdk,
            adUnitId,
            auctionId,
            networkName,
            fallbackNetworkName,
            extras,
            listener
        )
        // Has no effect unless an earlier verifyAd call stored a listener.
        adListener?.onAdPrepared(adObject)
    }
}
