/*
 * Verifies Gravite banner ads. verifyAd wraps the ad in mediator data, has the factory build an
 * adapter, and reports the load to that adapter's listener. verifyAd must run before
 * startTrackingWithListener, because only verifyAd sets the adListener that tracking later tells
 * the ad is prepared. When the base class gives a not-verified reason, the ad is reported as not
 * verified and no adapter is built.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class GraviteBannerAdapter(adapterParams: MediationParams) :
    BaseMediationAdapter<Any>(adapterParams) {

    override fun verifyAd(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        requestId: String?,
        placement: String?,
        accountId: String?,
        creativeId: String?,
        extras: Map<String, Any>?,
        adVerificationListener: AdVerificationListener?
    ): VerificationStatus {

        super.verifyAd(
            adObject,
            adUnitId,
            adNetworkSdk,
            requestId,
            placement,
            accountId,
            creativeId,
            extras,
            adVerificationListener
        )

        // An early return here leaves adapter and adListener as an earlier call set them, and the
        // caller is told not to wait.
        if (notifyIfNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        val extraData = createAdParams(
            adObject,
            requestId ?: "",
            adUnitId
        )
            .apply {
                this.adUnitId = adUnitId
                // When creativeId is null, the account id is stored in its place.
                this.creativeId = creativeId ?: accountId
                setExtras(extras, adFormat)
                this.placementId = placement
                this.adNetworkSdk = adNetworkSdk
            }

        val adParams = createAdNetworkParams(adObject, extraData, adVerificationListener)
        // The factory chooses the adapter from these parameters; a null adapter leads to the
        // DO_NOT_WAIT branch below.
        adapter = AdAdapterFactory.createAdapter(adParams)

        adListener = adapter?.getAdListener()
        // The listener is given the adapter's ad object rather than the raw adObject. Its own
        // status is returned, and a null status also maps to DO_NOT_WAIT.
        return if(adListener != null){
            val adObj = adapter?.adObject
            adListener?.onAdLoaded(adObj)
            adListener?.getVerificationStatus() ?: VerificationStatus.DO_NOT_WAIT
        } else {
            VerificationStatus.DO_NOT_WAIT
        }
    }

    /**
     * Always builds Gravite banner data from the view and the request id; verifyAd fills in the
     * remaining fields afterwards.
     */
    fun createAdParams(view: Any, requestId: String?, adUnitId: Any?) =
        MediatorExtraData(AdSdk.GRAVITE, view, AdFormat.BANNER, requestId)


    private fun notifyIfNotVerified(
        adNetworkSdk: AdSdk,
        ad: Any,
    ): Boolean {
        // A non-null reason means the ad is not verified. The listener gets the ad, the reason,
        // the SDK's numeric id and name, and the current time in milliseconds, and true tells
        // verifyAd to stop.
        val status = getNotVerifyReason(adNetworkSdk)
        status?.let { reason ->
            verificationListener?.onAdNotVerified(
                ad,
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
        requestId: String?,
        placement: String?,
        ahRequestId: String?,
        appodealRequestId: String?,
        extras: Map<String, Any>?,
        adQualityListener: AdQualityListener?
    ) {
        super.startTrackingWithListener(
            adObject,
            adUnitId,
            adNetworkSdk,
            requestId,
            placement,
            ahRequestId,
            appodealRequestId,
            extras,
            adQualityListener
        )

        // adListener holds whatever verifyAd last set, so it is null if no verifyAd call has
        // reached the listener step.
        adListener?.onAdPrepared(adObject)
    }

}
