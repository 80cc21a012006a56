/*
 * Verifies an Appodeal banner ad after the base class's verification: if a not-verify reason
 * exists it reports the ad as not verified and returns DO_NOT_WAIT. Otherwise it wraps the ad in
 * MediatorExtraData, builds an adapter through AdAdapterFactory, stores the adapter and its
 * listener, fires onAdLoaded and returns the listener's status. startTrackingWithListener reuses
 * that stored listener, so verifyAd must run first or onAdPrepared is never sent.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AppodealBannerAdapter(mediationParams: MediationParams) : BaseMediationAdapter<Any>(mediationParams) {
    override fun verifyAd(
        adObject: Any,
        nameKey: String?,
        adNetworkSdk: AdSdk,
        sdkVersion: String?,
        adFormat: String?,
        placementId: String?,
        rid: String?,
        headers: Map<String, Any>?,
        verificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            nameKey,
            adNetworkSdk,
            sdkVersion,
            adFormat,
            placementId,
            rid,
            headers,
            verificationListener
        )

        // reportNotVerified returns true only after it has already told the verification listener
        // why the ad is skipped.
        val status = if (reportNotVerified(adNetworkSdk, adObject)) {
            VerificationStatus.DO_NOT_WAIT
        } else {

            var adapterStatus: VerificationStatus? = null

            val adWrapper = createAdWrapper(adObject, sdkVersion.orEmpty(), nameKey).apply {
                setPayload(nameKey)
                // rid wins over placementId: rid "r1" with placementId "p1" gives "r1", while a
                // null rid gives "p1".
                setPlacementId(rid ?: placementId)
                // Uses the class's own adFormat property, because the adFormat parameter shadows
                // it inside this method.
                setExtras(headers, this@AppodealBannerAdapter.adFormat)
                setNetworkId(adFormat)
                setAdNetworkSdk(adNetworkSdk)
            }
            val adapter = AdAdapterFactory.createAdapter(
                createAdNetworkParams(
                    adObject,
                    adWrapper,
                    verificationListener
                )
            )

            // Kept on the instance so later lifecycle calls such as startTrackingWithListener
            // reach the same listener.
            this.adapter = adapter
            adListener = adapter?.getAdListener()
            adListener?.apply {
                onAdLoaded(adapter?.adObject)
                // The status is read only after onAdLoaded has been delivered.
                adapterStatus = getVerificationStatus()
            }

            // A null adapter, a null listener or a null status all fall back to DO_NOT_WAIT.
            adapterStatus ?: VerificationStatus.DO_NOT_WAIT
        }
        return status
    }

    fun reportNotVerified(sdk: AdSdk, adObject: Any?): Boolean {
        // A non-null reason means the SDK must not be verified, and the listener is notified with
        // BANNER format and the current time in milliseconds.
        val notVerifyReason = getNotVerifyReason(sdk)
        return if (notVerifyReason != null) {
            verificationListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                notVerifyReason,
                sdk.id,
                sdk.getName(),
                System.currentTimeMillis()
            )
            true
        } else {
            false
        }
    }

    override fun startTrackingWithListener(
        adObject: Any,
        networkName: String?,
        adNetworkSdk: AdSdk,
        sdkVersion: String?,
        adFormat: String?,
        appKey: String?,
        placementId: String?,
        headers: Map<String, Any>?,
        listener: AdQualityListener?
    ) {
        super.startTrackingWithListener(
            adObject,
            networkName,
            adNetworkSdk,
            sdkVersion,
            adFormat,
            appKey,
            placementId,
            headers,
            listener
        )

        // Does nothing when verifyAd produced no listener.
        adListener?.onAdPrepared(adObject)
    }

    fun createAdWrapper(view: Any, requestedFormat: String?, nameKey: Any?): MediatorExtraData {
        // Always tags the wrapper as APPODEAL and BANNER, whatever the caller passes.
        return MediatorExtraData(AdSdk.APPODEAL, view, AdFormat.BANNER, requestedFormat)
    }
}
