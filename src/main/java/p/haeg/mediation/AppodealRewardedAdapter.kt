package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AppodealRewardedAdapter(mediationParams: MediationParams) : BaseMediationAdapter(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        placementId: String?,
        adNetworkSdk: AdSdk,
        adUnitId: String?,
        auctionId: String?,
        networkName: String?,
        fallbackNetworkName: String?,
        extras: Map<*, *>?,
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

        if (isAdNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        val adParams = createAdParams(adObject, adUnitId ?: "", placementId)

        adParams.placementId = placementId
        adParams.networkName = fallbackNetworkName ?: networkName
        adParams.setExtras(extras, mediatorSdk)
        adParams.auctionId = auctionId
        adParams.setAdSdk(adNetworkSdk)

        return createAdNetworkParams(adObject, adParams, listener).let { adNetworkParams ->
            AdAdapterFactory.createAdapter(adNetworkParams).also { networkAdapter = it }?.let { adapter ->
                adAdapterListener = adapter.adListener
                adAdapterListener?.let { adapterListener ->
                    adapterListener.onAdLoaded(adapter.adObject)
                    adapterListener.verificationStatus
                }
            }
        } ?: VerificationStatus.DO_NOT_WAIT
    }

    // Reports the ad as not verified when the network cannot be verified; returns true in that case
    fun isAdNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val notVerifiedReason = notVerifiedReason(adNetworkSdk)

        if (notVerifiedReason != null) {
            verificationListener?.onAdNotVerified(
                adObject = adObject,
                adFormat = AdFormat.REWARDED,
                notVerifiedReason = notVerifiedReason,
                adNetworkId = adNetworkSdk.id.toInt(),
                adSdkName = adNetworkSdk.getName(),
                timestampMillis = System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    fun createAdParams(
        view: Any,
        adUnitId: String?,
        placementId: Any?
    ): MediatorExtraData {
        return MediatorExtraData(
            adSdk = AdSdk.APPODEAL,
            adView = view,
            adFormat = AdFormat.REWARDED,
            placementId = adUnitId,
        )
    }

    override fun notifyAdEvent(
        adObject: Any,
        placementId: String?,
        adNetworkSdk: AdSdk,
        adUnitId: String?,
        auctionId: String?,
        networkName: String?,
        fallbackNetworkName: String?,
        extras: Map<*, *>?,
        listener: AdQualityListener?
    ) {
        super.notifyAdEvent(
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
        adAdapterListener?.onAdPrepared(adObject)
    }
}
