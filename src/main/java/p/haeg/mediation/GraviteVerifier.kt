package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Handles verification of ads from the Gravite SDK.
 *
 * @constructor Passes core mediation dependencies to the base class.
 *
 * @param mediationParams Parameters required for mediation operations.
 */
class GraviteVerifier(mediationParams: MediationParams) : BaseMediationAdapter<Any>(mediationParams) {

    /**
     * Verifies a loaded Gravite ad: builds the adapter for it and reports
     * the loaded ad to the adapter's listener.
     */
    override fun verifyAd(
        adObject: Any,
        tag: String?,
        adNetworkSdk: AdSdk,
        sessionId: String?,
        adRevenue: String?,
        adSource: String?,
        mediationName: String?,
        adDataValue: Map<String, Any>?,
        qualityListener: AdVerificationListener?,
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            tag,
            adNetworkSdk,
            sessionId,
            adRevenue,
            adSource,
            mediationName,
            adDataValue,
            qualityListener
        )

        if (reportNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        val verificationData = createVerificationParams(adObject, sessionId ?: "", tag)
        verificationData.setPayload(tag)
        verificationData.setAdUnitId(mediationName ?: adSource)
        verificationData.setExtras(adDataValue, adFormat)
        verificationData.setNetworkId(adRevenue)
        verificationData.setAdNetworkSdk(adNetworkSdk)

        val adapterParams = createAdNetworkParams(adObject, verificationData, qualityListener)
        adapter = AdAdapterFactory.createAdapter(adapterParams)

        adListener = adapter?.getAdListener()
        adListener?.let {
            it.onAdLoaded(adapter?.adObject)
            return it.verificationStatus
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Reports the ad as not verified when the given [adNetworkSdk] has a reason
     * not to be verified.
     *
     * @param adNetworkSdk The current ad network SDK.
     * @param adObject The given adObject.
     * @return True if the ad was reported as not verified.
     */
    private fun reportNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val invalidResult = getNotVerifyReason(adNetworkSdk)
        if (invalidResult != null) {
            verificationListener?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                invalidResult,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    /**
     * Passes the displayed ad object on to the adapter's listener.
     */
    override fun startTrackingWithListener(
        adObject: Any,
        tag: String?,
        adNetworkSdk: AdSdk,
        sessionId: String?,
        adRevenue: String?,
        adSource: String?,
        mediationName: String?,
        adDataValue: Map<String, Any>?,
        listener: AdQualityListener?,
    ) {
        super.startTrackingWithListener(
            adObject,
            tag,
            adNetworkSdk,
            sessionId,
            adRevenue,
            adSource,
            mediationName,
            adDataValue,
            listener
        )
        adListener?.onAdPrepared(adObject)
    }

    /**
     * Creates MediatorExtraData for Gravite ads.
     */
    fun createVerificationParams(view: Any, vector: String?, adContainer: Any?): MediatorExtraData {
        return MediatorExtraData(
            AdSdk.GRAVITE,
            view,
            AdFormat.INTERSTITIAL,
            vector
        )
    }
}
