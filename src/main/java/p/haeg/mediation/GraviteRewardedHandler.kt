package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Handles verification of rewarded ads from the Gravite SDK, the rewarded twin of [GraviteVerifier].
 *
 * @param mediationParams Parameters required for mediation operations.
 */
class GraviteRewardedHandler(mediationParams: MediationParams) : BaseMediationAdapter<Any>(mediationParams) {

    /**
     * Verifies a loaded Gravite rewarded ad: builds the adapter for it and reports
     * the loaded ad to the adapter's listener.
     */
    override fun verifyAd(
        ad: Any,
        network: String?,
        adSdk: AdSdk,
        placement: String?,
        creativeId: String?,
        lineItemId: String?,
        impressionId: String?,
        extraParams: Map<String, Any>?,
        verificationListener: AdVerificationListener,
    ): VerificationStatus {
        super.verifyAd(ad, network, adSdk, placement, creativeId, lineItemId, impressionId, extraParams, verificationListener)

        val reason = getNotVerifyReason(adSdk)
        if (reason != null) {
            verificationListener.onAdNotVerified(ad, AdFormat.REWARDED, reason, adSdk.id, adSdk.getName(), System.currentTimeMillis())
            return VerificationStatus.DO_NOT_WAIT
        }

        val extraData = MediatorExtraData(AdSdk.GRAVITE, ad, AdFormat.REWARDED, placement)
        extraData.setExtras(extraParams, AdFormat.REWARDED)
        extraData.setAdNetworkSdk(adSdk)

        adapter = AdAdapterFactory.createAdapter(createAdNetworkParams(ad, extraData, verificationListener))
        val listener = adapter?.getAdListener() ?: return VerificationStatus.DO_NOT_WAIT
        adListener = listener
        listener.onAdLoaded(adapter?.adObject)
        return listener.verificationStatus
    }

    /**
     * Passes the displayed ad object on to the adapter's listener.
     */
    override fun startTrackingWithListener(
        ad: Any,
        network: String?,
        adSdk: AdSdk,
        placement: String?,
        creativeId: String?,
        lineItemId: String?,
        impressionId: String?,
        extraParams: Map<String, Any>?,
        adQualityListener: AdQualityListener?,
    ) {
        super.startTrackingWithListener(ad, network, adSdk, placement, creativeId, lineItemId, impressionId, extraParams, adQualityListener)
        adListener?.onAdPrepared(ad)
    }
}
