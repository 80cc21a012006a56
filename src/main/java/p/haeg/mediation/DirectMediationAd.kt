package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Verifies banner ads from direct mediation networks and hands them to the matching ad network adapter.
 */
class DirectMediationAd(mediationParams: MediationParams) : BaseMediationAdapter(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        adPlacement: String?,
        adResultData: String?,
        adResultType: String?,
        adResultSubType: String?,
        adMediationExtras: Map<*, *>?,
        verificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adUnitId,
            adNetworkSdk,
            adPlacement,
            adResultData,
            adResultType,
            adResultSubType,
            adMediationExtras,
            verificationListener
        )

        val reportNotVerified = reportNotVerified(adNetworkSdk, adObject)
        if (reportNotVerified) return VerificationStatus.DO_NOT_WAIT

        val mediatorExtraData = createMediationAd(adObject, adPlacement ?: "", adUnitId)
        mediatorExtraData.setTag(adUnitId)
        mediatorExtraData.setPlacementId(adResultSubType ?: adResultType)
        mediatorExtraData.setExtras(adMediationExtras, extrasConfig)
        mediatorExtraData.setResultData(adResultData)
        mediatorExtraData.setAdNetworkSdk(adNetworkSdk)

        adNetworkHandler = AdAdapterFactory.createAdapter(
            createAdNetworkParams(adObject, mediatorExtraData, verificationListener)
        )
        adNetworkAdapter = adNetworkHandler?.adListener
        val status = adNetworkAdapter?.let { adapter ->
            adapter.onAdLoaded(adNetworkHandler?.adObject)
            adNetworkAdapter?.verificationStatus
        }
        return status ?: VerificationStatus.DO_NOT_WAIT
    }

    private fun reportNotVerified(
        adNetworkSdk: AdSdk,
        adObject: Any
    ): Boolean {
        val reason: DirectMediationAdNotVerifyReason? = getNotVerifyReason(adNetworkSdk)
        if (reason != null) {
            adVerificationListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                reason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun loadAd(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        adPlacement: String?,
        adResultData: String?,
        adResultType: String?,
        adResultSubType: String?,
        adMediationExtras: Map<*, *>?,
        qualityListener: AdQualityListener?
    ) {
        super.loadAd(
            adObject,
            adUnitId,
            adNetworkSdk,
            adPlacement,
            adResultData,
            adResultType,
            adResultSubType,
            adMediationExtras,
            qualityListener
        )
        adNetworkAdapter?.onAdPrepared(adObject)
    }

    private fun createMediationAd(view: Any, adUnitId: String, extra: Any?) =
        MediatorExtraData(AdSdk.XMEDIATOR, view, AdFormat.BANNER, adUnitId)
}
