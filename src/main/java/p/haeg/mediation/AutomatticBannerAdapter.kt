/*
 * Verifies Automattic banner ads for a mediation layer. verifyAd first runs the base verification.
 * It then reports and skips any ad whose SDK yields a not-verify reason; otherwise it builds
 * mediator extra data and ad-network params, creates an adapter through the factory and signals
 * the load to that adapter's listener. The listener is kept in a field and reused by
 * startTrackingWithListener, so tracking reaches the adapter only after verifyAd has produced a
 * listener.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AutomatticBannerAdapter(mediationParams: MediationParams) :
    BaseMediationAdapter<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adParamUrl: String?,
        adNetworkSdk: AdSdk,
        adNetworkId: String?,
        mediatorId: String?,
        bannerSize: String?,
        adUnitId: String?,
        extras: Map<String, Any>?,
        verificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adParamUrl,
            adNetworkSdk,
            adNetworkId,
            mediatorId,
            bannerSize,
            adUnitId,
            extras,
            verificationListener
        )

        // Ads of an SDK that must not be verified are reported once and not waited for
        if (reportIfNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null adNetworkId becomes an empty string, which createParams passes on as the
        // activity-names argument of MediatorExtraData.
        val mediatorExtraData = createParams(adObject, adNetworkId ?: "", adParamUrl).apply {
            setAdUnitId(adParamUrl)
            // The placement id falls back to bannerSize when adUnitId is null; the ad unit id is
            // taken from adParamUrl.
            setPlacementId(adUnitId ?: bannerSize)
            setExtras(extras, adFormat)
            setNetworkId(mediatorId)
            setAdNetworkSdk(adNetworkSdk)
        }
        val params = createAdNetworkParams(adObject, mediatorExtraData, verificationListener)

        adapter = AdAdapterFactory.createAdapter(params)
        adListener = adapter?.getAdListener()
        // If the factory gives no adapter, or the adapter no listener, the result is DO_NOT_WAIT;
        // otherwise the listener gets onAdLoaded and decides the status.
        return adListener?.let {
            it.onAdLoaded(adapter?.adObject)
            it.getVerificationStatus()
        } ?: VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Returns true whenever a reason exists, even if the verificationListener field is null and
     * nothing is reported.
     */
    private fun reportIfNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        return getNotVerifyReason(adNetworkSdk)?.let { reason ->
            verificationListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                reason,
                adNetworkSdk.id,
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            true
        } ?: false
    }

    override fun startTrackingWithListener(
        adObject: Any,
        paramName: String?,
        adNetworkSdk: AdSdk,
        mediatorNetworkName: String?,
        mediatorId: String?,
        bannerSize: String?,
        adUnitId: String?,
        extras: Map<String, Any>?,
        listener: AdQualityListener?
    ) {
        super.startTrackingWithListener(
            adObject,
            paramName,
            adNetworkSdk,
            mediatorNetworkName,
            mediatorId,
            bannerSize,
            adUnitId,
            extras,
            listener
        )

        // Does nothing unless an earlier verifyAd call set adListener.
        adListener?.onAdPrepared(adObject)
    }

    fun createParams(
        view: Any,
        activityNames: String?,
        bannerSize: Any?
    ): MediatorExtraData {
        // The SDK and format are fixed, whatever is passed in.
        return MediatorExtraData(AdSdk.AUTOMATTIC, view, AdFormat.BANNER, activityNames)
    }
}
