/*
 * Verifies rewarded ads delivered through XMediator. verifyAd runs base verification, then returns
 * DO_NOT_WAIT after reporting when the SDK has a not-verify reason. Otherwise it builds mediator
 * data and network params, creates an adapter through the factory, reports the load to that
 * adapter's listener and returns the listener's verification status. startTrackingWithListener
 * later signals onAdPrepared on the same adListener, so it only has an effect after verifyAd has
 * set one.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class XMediatorAdapter(mediationParams: MediationParams) : BaseMediationAdapter<Any>(mediationParams) {
    override fun verifyAd(
        adObject: Any,
        adId: String?,
        sdk: AdSdk,
        mediationSdk: String?,
        placement: String?,
        unitId: String?,
        screenKey: String?,
        config: Map<String, Any>?,
        verificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adId,
            sdk,
            mediationSdk,
            placement,
            unitId,
            screenKey,
            config,
            verificationListener
        )
        // The ad is reported as not verified, and the caller does not wait.
        if (checkNotVerified(sdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }
        val adNetworkParams: AdNetworkParams = createAdNetworkParams(
            adObject,
            createAdInfo(adObject, mediationSdk ?: "", adId).apply {
                setPayload(adId)
                setAdUnitId(screenKey ?: unitId)
                setExtras(config, adFormat)
                setPlacementId(placement)
                setAdNetworkSdk(sdk)
            },
            verificationListener
        )
        // A null adapter, or one without a listener, leads to DO_NOT_WAIT below.
        adapter = AdAdapterFactory.createAdapter(adNetworkParams)
        adapter?.let {
            adListener = it.getAdListener()
            // onAdLoaded runs before the status is read, so the status reflects the ad having been
            // loaded.
            val status = adListener?.let { handler ->
                handler.onAdLoaded(it.adObject)
                handler.getVerificationStatus()
            }
            if (status != null) {
                return status
            }
        }
        return VerificationStatus.DO_NOT_WAIT
    }


    /**
     * Returns true when getNotVerifyReason gives a reason. Before that, it notifies
     * verificationListener with REWARDED, the SDK's numeric id and name, and the current time.
     */
    fun checkNotVerified(sdk: AdSdk, adObject: Any): Boolean {
        getNotVerifyReason(sdk)?.let {
            verificationListener?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                it,
                sdk.id.toInt(),
                sdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun startTrackingWithListener(
        adObject: Any,
        adId: String?,
        sdk: AdSdk,
        mediationSdk: String?,
        placement: String?,
        unitId: String?,
        screenKey: String?,
        config: Map<String, Any>?,
        listener: AdQualityListener?
    ) {
        super.startTrackingWithListener(
            adObject,
            adId,
            sdk,
            mediationSdk,
            placement,
            unitId,
            screenKey,
            config,
            listener
        )
        // Does nothing if verifyAd never produced a listener.
        adListener?.onAdPrepared(adObject)
    }

    fun createAdInfo(adObject: Any, adUnit: String?, adKey: Any?): MediatorExtraData {
        // The format is always REWARDED and the SDK always XMEDIATOR, whatever the caller passes.
        return MediatorExtraData(AdSdk.XMEDIATOR, adObject, AdFormat.REWARDED, adUnit)
    }
}
