/*
 * Verifies custom-SDK ads in debug builds. It builds a rewarded-format request from the caller's
 * identifiers, creates an adapter through the factory and reports the load at once. When tracking
 * starts, it forwards the prepared callback. verifyAd must run before startTrackingWithListener,
 * since it stores the listener that the latter calls.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class CustomMediationVerifier(mediationParams: MediationParams) : BaseMediationAdapter<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adId: String?,
        adNetworkSdk: AdSdk,
        waterfallId: String?,
        campaignId: String?,
        adUnitId: String?,
        placementId: String?,
        customParams: Map<String, Any>?,
        adVerificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(adObject, adId, adNetworkSdk, waterfallId, campaignId, adUnitId, placementId, customParams, adVerificationListener)
        val configuration = RemoteConfig.configuration
        val debug = configuration?.c()

        // Only a present config whose debug flag reads false stops here; a null config or a null
        // debug object lets verification go on.
        if (configuration != null && debug?.isDebug() == false) {
            Logger2.logWarning("Custom Mediation Should Run Only On Debug")
            return VerificationStatus.DO_NOT_WAIT
        }

        // Returns early when getNotVerifyReason gives a reason for this SDK.
        if(rejectUnverifiable(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        // The waterfall ID, or an empty string when it is null, becomes the request's ad unit ID.
        val adRequestWrapper = createAdRequest(adObject, waterfallId ?: "", adId)
        adRequestWrapper.setPayload(adId)
        // Placement falls back to the ad unit ID when placementId is null.
        adRequestWrapper.setPlacementId(placementId ?: adUnitId)
        adRequestWrapper.setExtras(customParams, adFormat)
        adRequestWrapper.setNetworkId(campaignId)
        adRequestWrapper.setAdNetworkSdk(adNetworkSdk)

        val handler = AdAdapterFactory.createAdapter(
            createAdNetworkParams(
                adObject,
                adRequestWrapper,
                adVerificationListener
            )
        )
        // Stored even when null, which clears any adapter from an earlier call.
        adapter = handler
        if (handler != null) {
            val listener = handler.getAdListener()
            adListener = listener
            // The load is reported right away with the handler's ad object, and the listener's
            // status decides whether the caller waits.
            listener?.onAdLoaded(handler.adObject)
            return listener?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
        }

        return VerificationStatus.DO_NOT_WAIT
    }

    fun rejectUnverifiable(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        return getNotVerifyReason(adNetworkSdk)?.let {
            verificationListener?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                it,
                adNetworkSdk.id,
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            // Returns true even when no verification listener is set, so the ad is still rejected.
            true
        } ?: false
    }

    override fun startTrackingWithListener(
        adObject: Any,
        adId: String?,
        adNetworkSdk: AdSdk,
        waterfallId: String?,
        campaignId: String?,
        name: String?,
        adUnitId: String?,
        customParams: Map<String, Any>?,
        adQualityListener: AdQualityListener?
    ) {
        super.startTrackingWithListener(adObject, adId, adNetworkSdk, waterfallId, campaignId, name, adUnitId, customParams, adQualityListener)
        // Does nothing if verifyAd created no listener.
        adListener?.onAdPrepared(adObject)
    }

    fun createAdRequest(view: Any, adUnitId: String?, adId: Any?): MediatorExtraData {
        // The request always uses the custom SDK and the rewarded format, whatever the caller
        // passed in.
        return MediatorExtraData(AdSdk.CUSTOM, view, AdFormat.REWARDED, adUnitId)
    }
}
