/*
 * Verifies interstitial ads reported by a mediation integration. verifyAd first asks whether the
 * network may be verified; if it may not, it reports that and returns DO_NOT_WAIT. Otherwise it
 * builds event and network parameters, gets an adapter from AdAdapterFactory and keeps that
 * adapter's listener in adListener. The listener is told the ad loaded during verification and
 * told it was prepared when tracking starts. startTrackingWithListener therefore only reaches the
 * listener if verifyAd has run on the same instance.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class InterstitialAdapter(mediationParams: MediationParams) : BaseMediationAdapter<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        activityClassName: String?,
        mediatorId: String?,
        fallBackMediatorId: String?,
        tag: String?,
        extras: Map<String, Any>?,
        verificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(adObject, adUnitId, adNetworkSdk, activityClassName, mediatorId, fallBackMediatorId, tag, extras, verificationListener)
        if (checkAndReportNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT
        // A null activity name becomes an empty string. The payload prefers tag and falls back to
        // fallBackMediatorId.
        val mediatorExtraData = createEventParams(adObject, activityClassName ?: "", adUnitId).apply {
            placementId = adUnitId
            setPayload(tag ?: fallBackMediatorId)
            setExtras(extras, adFormat)
            networkId = mediatorId
            this.adNetworkSdk = adNetworkSdk
        }
        val adNetworkParams = createAdNetworkParams(adObject, mediatorExtraData, verificationListener)
        val adapter = AdAdapterFactory.createAdapter(adNetworkParams)
        // If the factory returns null, adListener becomes null and the method ends with
        // DO_NOT_WAIT.
        adListener = adapter?.getAdListener()
        adListener?.onAdLoaded(adapter?.adNetworkParams?.adView)
        // The status is read only after onAdLoaded has run. Without a listener, the caller is told
        // not to wait.
        return adListener?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Returns true once a non-null reason from getNotVerifyReason is found, and reports it with
     * the SDK id, name and current time. True is returned even if no verificationListener is set.
     * A null reason reports nothing and gives false.
     */
    fun checkAndReportNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val notVerifiedReason = getNotVerifyReason(adNetworkSdk)
        return if (notVerifiedReason != null) {
            verificationListener?.onAdNotVerified(adObject, AdFormat.INTERSTITIAL, notVerifiedReason, adNetworkSdk.id.toInt(), adNetworkSdk.getName(), System.currentTimeMillis())
            true
        } else {
            false
        }
    }

    override fun startTrackingWithListener(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        activityName: String?,
        adNetworkName: String?,
        fallBackMediatorId: String?,
        tag: String?,
        extras: Map<String, Any>?,
        listener: AdQualityListener?
    ) {
        super.startTrackingWithListener(adObject, adUnitId, adNetworkSdk, activityName, adNetworkName, fallBackMediatorId, tag, extras, listener)
        // Does nothing when verifyAd has not set a listener.
        adListener?.onAdPrepared(adObject)
    }

    /**
     * The event is always created with AUTOMATTIC as its SDK and INTERSTITIAL as its format.
     * verifyAd then overwrites adNetworkSdk with the actual network.
     */
    fun createEventParams(view: Any, activityName: String?, adUnitId: Any?): MediatorExtraData =
        MediatorExtraData(AdSdk.AUTOMATTIC, view, AdFormat.INTERSTITIAL, activityName)
}
