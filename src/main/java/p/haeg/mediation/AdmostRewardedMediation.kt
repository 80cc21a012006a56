/*
 * Verifies AdMost rewarded ads for the mediation layer and starts tracking them once they are
 * shown. verifyAd first hands its inputs to the base adapter, then stops with DO_NOT_WAIT when
 * getNotVerifyReason gives a reason. Otherwise it builds a MediatorExtraData context, turns it
 * into AdNetworkParams and asks AdAdapterFactory for an adapter. The adapter and its listener are
 * kept in fields, and the listener's verificationStatus becomes the result when it is non-null.
 * startTrackingWithListener relies on that stored listener, so verifyAd has to run first for
 * onAdPrepared to reach anyone.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class AdmostRewardedMediation(
    mediationParams: MediationParams
) : BaseMediationAdapter<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adUnit: String?,
        adNetworkSdk: AdSdk,
        adNetworkAdFormatName: String?,
        adNetworkVersion: String?,
        sdkVersion: String?,
        adNetworkNativeFormatName: String?,
        extraData: Map<String, Any?>?,
        listener: AdVerificationListener?,
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adUnit,
            adNetworkSdk,
            adNetworkAdFormatName,
            adNetworkVersion,
            sdkVersion,
            adNetworkNativeFormatName,
            extraData,
            listener
        )
        // When a reason exists, this call creates no adapter and no listener.
        if (isNotVerifiable(adNetworkSdk, adObject))
            return VerificationStatus.DO_NOT_WAIT

        // A null format name becomes an empty string. The context is always tagged ADMOST and
        // REWARDED, whatever adNetworkSdk says.
        val adContext = createAdContext(adObject, adNetworkAdFormatName ?: "", adUnit)
        adContext.setAdUnitId(adUnit)
        // The native format name wins, and sdkVersion is used only when that name is null.
        adContext.setNetworkId(adNetworkNativeFormatName ?: sdkVersion)
        adContext.setExtras(extraData, adFormat)
        adContext.setPayload(adNetworkVersion)
        adContext.setAdNetworkSdk(adNetworkSdk)

        var params: AdNetworkParams = createAdNetworkParams(adObject, adContext, listener)
        // Stored in fields so that startTrackingWithListener can later reach the same listener.
        adapter = AdAdapterFactory.createAdapter(params)
        adapter?.let { adapter ->
            adListener = adapter.getAdListener()
            adListener?.let {
                it.onAdLoaded(adapter.adObject)
                // A non-null status from the listener is returned from verifyAd itself. A null one
                // falls through to DO_NOT_WAIT.
                it.verificationStatus?.let { return@verifyAd it }
            }
        }

        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Returns true after sending onAdNotVerified with the REWARDED format, the SDK id as Int, its
     * name and the current time. Returns false when getNotVerifyReason yields null.
     */
    private fun isNotVerifiable(adNetworkSdk: AdSdk, adObject: Any?): Boolean {
        getNotVerifyReason(adNetworkSdk)?.let {
            verificationListener?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                it,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun startTrackingWithListener(
        adObject: Any,
        adUnit: String?,
        adNetworkSdk: AdSdk,
        adNetworkAdFormatName: String?,
        adNetworkVersion: String?,
        sdkVersion: String?,
        adNetworkNativeFormatName: String?,
        extraData: Map<String, Any?>?,
        listener: AdQualityListener?,
    ) {
        super.startTrackingWithListener(
            adObject,
            adUnit,
            adNetworkSdk,
            adNetworkAdFormatName,
            adNetworkVersion,
            sdkVersion,
            adNetworkNativeFormatName,
            extraData,
            listener
        )
        // Does nothing while no listener has been stored.
        adListener?.onAdPrepared(adObject)
    }

    fun createAdContext(
        view: Any,
        adSize: String?,
        adUnitId: Any?
    ) = MediatorExtraData(AdSdk.ADMOST, view, AdFormat.REWARDED, adSize)

}
