/*
 * Verifies a mediated ad. It first runs the base verification. If getNotVerifyReason gives a
 * reason for the ad network, it reports that reason and returns DO_NOT_WAIT. Otherwise it builds
 * MediatorExtraData and network params, creates an adapter through AdAdapterFactory, stores the
 * adapter's listener in the shared adListener, reports the ad view as loaded, and returns the
 * listener's status. startTrackingWithListener later uses that stored listener, so it has an
 * effect only after a verifyAd call has produced one.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class MediationVerifier(mediationParams: MediationParams) :
    BaseMediationAdapter<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        mediatorAdNetworkCID: String?,
        adNetworkSdk: AdSdk,
        adNetworkSdkVersion: String?,
        adNetworkSdkAdapterVersion: String?,
        dmRequestId: String?,
        impressionLevelData: String?,
        map: Map<String, Any>?,
        adVerifyListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            mediatorAdNetworkCID,
            adNetworkSdk,
            adNetworkSdkVersion,
            adNetworkSdkAdapterVersion,
            dmRequestId,
            impressionLevelData,
            map,
            adVerifyListener
        )

        // notifyIfNotVerified has already informed the listener when this returns true.
        if (notifyIfNotVerified(adNetworkSdk, adObject))
            return VerificationStatus.DO_NOT_WAIT

        // A null adNetworkSdkVersion becomes an empty string here.
        val mediatorExtraData =
            createMediatorData(adObject, adNetworkSdkVersion ?: "", mediatorAdNetworkCID)
                .also {
                    it.setCreativeId(mediatorAdNetworkCID)
                    // impressionLevelData takes priority; dmRequestId is used only when it is
                    // null.
                    it.setAdUnitId(impressionLevelData ?: dmRequestId)
                    it.setExtras(map, adFormat)
                    it.setNetworkId(adNetworkSdkAdapterVersion)
                    it.setAdNetworkSdk(adNetworkSdk)
                }

        val mediationParams = createAdNetworkParams(adObject, mediatorExtraData, adVerifyListener)
        val adNetwork = AdAdapterFactory.createAdapter(mediationParams)
        // adListener stays null when the factory returns no adapter, and the method then falls
        // through to DO_NOT_WAIT.
        adListener = adNetwork?.getAdListener()
        adListener?.let {
            // The listener learns of the ad view before its verification status is read.
            it.onAdLoaded(adNetwork?.adNetworkParams?.getAdView())
            return it.getVerificationStatus()
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Returns true whenever a reason exists, even when verificationListener is null and so no
     * report is sent. The report always uses INTERSTITIAL, the SDK id as an Int, and the current
     * time in milliseconds.
     */
    fun notifyIfNotVerified(adNetworkSdk: AdSdk, ad: Any): Boolean {
        getNotVerifyReason(adNetworkSdk)?.let {
            verificationListener?.onAdNotVerified(
                ad,
                AdFormat.INTERSTITIAL,
                it,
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
        mediatorAdNetworkCID: String?,
        adNetworkSdk: AdSdk,
        adNetworkSdkVersion: String?,
        adNetworkSdkAdapterVersion: String?,
        dmRequestId: String?,
        impressionLevelData: String?,
        map: Map<String, Any>?,
        adQualityListener: AdQualityListener?
    ) {
        super.startTrackingWithListener(
            adObject,
            mediatorAdNetworkCID,
            adNetworkSdk,
            adNetworkSdkVersion,
            adNetworkSdkAdapterVersion,
            dmRequestId,
            impressionLevelData,
            map,
            adQualityListener
        )
        // Does nothing unless an earlier verifyAd call stored a listener.
        adListener?.onAdPrepared(adObject)
    }

    /**
     * Always builds with APPODEAL and INTERSTITIAL; only view and adUnitId are taken from the
     * arguments.
     */
    fun createMediatorData(
        view: Any,
        adUnitId: String?,
        mediatorCid: Any?
    ): MediatorExtraData =
        MediatorExtraData(
            AdSdk.APPODEAL,
            view,
            AdFormat.INTERSTITIAL,
            adUnitId
        )
}
