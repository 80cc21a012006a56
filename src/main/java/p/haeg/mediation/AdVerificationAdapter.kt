/*
 * Verifies an ad handed in by a mediator. verifyAd runs the base checks, then stops early when the
 * rules give a not-verified reason for the SDK, which is reported to the listener. Otherwise it
 * builds request data and network params, gets an adapter from AdAdapterFactory, and passes the
 * loaded ad to the adapter's listener. startTrackingWithListener later tells that same listener
 * the ad is prepared, so it only acts after verifyAd has set adListener.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdVerificationAdapter(mediationParams: MediationParams) :
    BaseMediationAdapter<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        activity: String?,
        adNetworkSdk: AdSdk,
        adType: String?,
        mediationName: String?,
        adNetworkSdkName: String?,
        bidderSdkName: String?,
        extraParams: Map<String, Any>?,
        adVerificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            activity,
            adNetworkSdk,
            adType,
            mediationName,
            adNetworkSdkName,
            bidderSdkName,
            extraParams,
            adVerificationListener
        )

        // A true result means the listener has already had onAdNotVerified, so no adapter is built
        // and the caller is told not to wait.
        if (reportIfNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        adapter = AdAdapterFactory.createAdapter(
            createAdNetworkParams(
                adObject,
                createAdRequestData(adObject, adType ?: "", activity).apply {
                    // createAdRequestData always tags the data with AdSdk.ADMOST and BANNER; these
                    // setters then copy this call's own values onto it.
                    setPayload(activity)
                    // The bidder name wins; the network SDK name is used only when the bidder name
                    // is null.
                    setAdUnitId(bidderSdkName ?: adNetworkSdkName)
                    setExtras(extraParams, adFormat)
                    setNetworkId(mediationName)
                    setAdNetworkSdk(adNetworkSdk)
                },
                adVerificationListener
            )
        )
        adListener = adapter?.getAdListener()?.apply {
            onAdLoaded(adapter?.adObject)
        }

        // If no adapter or listener was produced, the result falls back to DO_NOT_WAIT.
        return adListener?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Checks verification result from rules for provided [AdSdk]
     * reports if not verified and trigger callback
     */
    fun reportIfNotVerified(
        sdk: AdSdk,
        adObject: Any
    ): Boolean {
        // A null reason means the SDK passed, so nothing is reported and false is returned. The
        // reported format is always BANNER, whatever the ad's real format.
        getNotVerifyReason(sdk)?.let { rez ->
            verificationListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                rez,
                sdk.id.toInt(),
                sdk.name,
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun startTrackingWithListener(
        adObject: Any,
        activity: String?,
        adNetworkSdk: AdSdk,
        adType: String?,
        mediationName: String?,
        adNetworkSdkName: String?,
        bidderSdkName: String?,
        extraParams: Map<String, Any>?,
        adVerificationListener: AdQualityListener?
    ) {
        super.startTrackingWithListener(
            adObject,
            activity,
            adNetworkSdk,
            adType,
            mediationName,
            adNetworkSdkName,
            bidderSdkName,
            extraParams,
            adVerificationListener
        )

        // Does nothing if verifyAd has not yet set adListener.
        adListener?.onAdPrepared(
            adObject
        )

    }

    fun createAdRequestData(adObject: Any, adType: String?, activity: Any?) =
        MediatorExtraData(
            AdSdk.ADMOST, adObject, AdFormat.BANNER, adType
        )
}
