/*
 * Verifies a banner from a directly mediated network. It first checks whether the network must be
 * reported as not verified, then wraps the ad in MediatorExtraData and builds an adapter whose
 * listener supplies the verification status. verifyAd must run before startTrackingWithListener,
 * because tracking only reaches onAdPrepared through the adListener set during verification. The
 * recorded mediator is always XMEDIATOR with BANNER format, whatever network SDK is passed.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Verifies banner ads from direct mediation networks and hands them to the matching ad network adapter.
 */
class DirectMediationAd(mediationParams: MediationParams) : BaseMediationAdapter<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        adPlacement: String?,
        adResultData: String?,
        adResultType: String?,
        adResultSubType: String?,
        adMediationExtras: Map<String, Any>?,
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

        // When a reason exists, the listener is told and DO_NOT_WAIT is returned without building
        // an adapter.
        val reportNotVerified = reportNotVerified(adNetworkSdk, adObject)
        if (reportNotVerified) return VerificationStatus.DO_NOT_WAIT

        // adPlacement, or an empty string when null, fills the constructor's last argument. The
        // third argument is ignored by createMediationAd.
        val mediatorExtraData = createMediationAd(adObject, adPlacement ?: "", adUnitId)
        mediatorExtraData.setAdUnitId(adUnitId)
        // Prefers the subtype. For example, type "x" with a null subtype stores "x".
        mediatorExtraData.setPlacementId(adResultSubType ?: adResultType)
        mediatorExtraData.setExtras(adMediationExtras, adFormat)
        mediatorExtraData.setPayload(adResultData)
        mediatorExtraData.setAdNetworkSdk(adNetworkSdk)

        adapter = AdAdapterFactory.createAdapter(
            createAdNetworkParams(adObject, mediatorExtraData, verificationListener)
        )
        adListener = adapter?.getAdListener()
        // The listener is told the adapter's object loaded before its status is read. A missing
        // adapter or listener results in DO_NOT_WAIT.
        val status = adListener?.let { listener ->
            listener.onAdLoaded(adapter?.adObject)
            adListener?.verificationStatus
        }
        return status ?: VerificationStatus.DO_NOT_WAIT
    }

    private fun reportNotVerified(
        adNetworkSdk: AdSdk,
        adObject: Any
    ): Boolean {
        // Reads the verificationListener property rather than the verifyAd parameter.
        val reason: DirectMediationAdNotVerifyReason? = getNotVerifyReason(adNetworkSdk)
        if (reason != null) {
            // The network id is converted to Int and the event is stamped with the current time in
            // milliseconds.
            verificationListener?.onAdNotVerified(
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

    override fun startTrackingWithListener(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        adPlacement: String?,
        adResultData: String?,
        adResultType: String?,
        adResultSubType: String?,
        adMediationExtras: Map<String, Any>?,
        qualityListener: AdQualityListener?
    ) {
        super.startTrackingWithListener(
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
        // Does nothing when verifyAd produced no listener.
        adListener?.onAdPrepared(adObject)
    }

    private fun createMediationAd(view: Any, adUnitId: String, extra: Any?) =
        MediatorExtraData(AdSdk.XMEDIATOR, view, AdFormat.BANNER, adUnitId)
}
