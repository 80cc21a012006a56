/*
 * Sets up a Prebid banner session. The super constructor receives an AdFeatureController
 * configured for Prebid banners with a VAST ExoPlayerTracker. Init then creates a separate
 * ExoPlayerAdapter and calls onAdReady with the view and mediator data. onAdProviderReady wraps
 * the view in a PrebidAdWrapper as the adNetworkHandler. Prepared player data is published on the
 * event bus once, until a display releases the player adapter and clears the flag.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean

internal class PrebidBannerAdapter5(adNetworkParams: AdNetworkParams) : AbstractAdSession(
    adNetworkParams,
    AdFeatureController(
        AdConfig5(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            AdSdk.PREBID,
            emptyList(),
            AdFormat.BANNER,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            ExoPlayerTracker(
                PlayerParams(
                    adSdk = AdSdk.PREBID, adFormat = AdFormat.BANNER, adDataType = AdMarkupType2.VAST, coroutineScope = adNetworkParams.scope, reflectionId = AdObjectType.UNCACHEABLE
                )
            )
        )
    )
) {
    /**
     * Set by the first onAdPrepared and cleared in onAdDisplayed, so later prepared data is
     * dropped until then.
     */
    private val dataReady = AtomicBoolean(false)

    private var prebidAdHelper: ExoPlayerAdapter? = null

    init {
        prebidAdHelper = ExoPlayerAdapter(
            eventBus,
            PlayerParams(
                adSdk = AdSdk.PREBID,
                adFormat = AdFormat.BANNER,
                adDataType = AdMarkupType2.VAST,
                reflectionId = AdObjectType.UNCACHEABLE,
                coroutineScope = adNetworkParams.scope
            )
        )
        // Called last in init, after prebidAdHelper has been assigned.
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdProviderReady(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // adNetworkParams.adObject must be a PrebidAdNetworkData, otherwise the cast throws
        // ClassCastException.
        adNetworkHandler = PrebidAdWrapper(
            PrebidInAppBidding(adView),
            null,
            adNetworkParams.adObject as PrebidAdNetworkData,
            mediatorExtraData,
            AdFormatType.NATIVE_BANNER_AD,
            eventBus
        )
    }

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun onAdPrepared(adData: Any?) {
        if (dataReady.get()) return
        dataReady.set(true)
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, adData)
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // The player adapter is not recreated, so later displays only reset dataReady.
        prebidAdHelper?.release()
        prebidAdHelper = null
        dataReady.set(false)
    }
}
