/*
 * Runs a Prebid VAST interstitial session with an ExoPlayer tracker. At construction it loads the
 * Prebid interstitial config, then reports the ad ready, which wraps the ad view in a
 * PrebidAdWrapper as adNetworkHandler. Showing the ad publishes a display event. If Prebid's
 * InterstitialVideo class is present, it then resolves the video dialog by reflection and
 * publishes player-data and dialog events for it. Once the ad is displayed, the force-close
 * handler's listener is unregistered.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidInterstitialAdapter4(adNetworkParams: AdNetworkParams) :
    AbstractAdSession(
        adNetworkParams,
        AdFeatureController(
            AdConfig5(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.placement,
                ExoPlayerTracker(
                    PlayerParams(
                        AdSdk.PREBID,
                        AdFormat.INTERSTITIAL,
                        AdMarkupType2.VAST,
                        adNetworkParams.scope,
                        AdObjectType.PREBID_INTERSTITIAL_VAST_EXOPLAYER,
                    ),
                ),),
        ),
    ) {

    private var interstitialConfig: MediatorConfig? = null
    private val vastHelper = ForceCloseHandler(adNetworkParams)

    init {
        // The config is set before onAdReady, so anything onAdReady triggers already sees it.
        loadInterstitialConfig()
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdProviderReady(
        adView: Any?,
        mediatorExtraData: MediatorExtraData?,
    ) {
        val bidding = PrebidInAppBidding(adView)
        val list = adInstance?.adParams?.displayActivityClassNameList

        // adObject must be PrebidAdNetworkData, or this cast throws ClassCastException.
        val adNetworkData = adNetworkParams.adObject as PrebidAdNetworkData
        adNetworkHandler = PrebidAdWrapper(
            bidding,
            list,
            adNetworkData,
            mediatorExtraData,
            AdFormatType.INTERSTITIAL_VAST,
            eventBus,
        )
    }

    override fun onAdPaused() {
        super.onAdPaused()
        // The config is re-read on pause, so a later show uses whatever the manager holds then.
        loadInterstitialConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    private fun loadInterstitialConfig() {
        interstitialConfig = AdConfigManager.getInstance()
            .getAdapter(
                AdSdk.PREBID,
                AdFormat.INTERSTITIAL,
            ) as MediatorConfig
    }

    override fun onAdPrepared(adObject: Any?) {
        trackUserConsumed(adNetworkParams.mediatorExtraData.getAdObject())
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, adObject)
        // ON_AD_DISPLAYED has already been published; only the reflection step depends on the
        // Prebid rendering class being present.
        if (AdUtils.isClassPresentCached("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            interstitialConfig?.dialogConfig?.let {
                // The vastMD value of the details guides the lookup of the InterstitialVideo
                // inside adObject.
                ReflectionUtils.resolveWithCallback(
                    AdObjectType.PREBID_INTERSTITIAL_VAST_DIALOG,
                    InterstitialVideo::class.java,
                    adObject,
                    it.vastMD,
                    { video ->
                        video?.let {
                            // Both events fire only for a non-null video, player data first and
                            // then the dialog.
                            eventBus.publish(
                                AdEvent.ON_AD_PLAYER_DATA_READY,
                                video,
                            )
                            eventBus.publish(
                                AdEvent.ON_AD_DIALOG_DISPLAYED,
                                video,
                            )
                        }
                    },
                )
            }
        }
    }

    /**
     * Activity display notifications are ignored by this session.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // The force-close handler stops listening only after the base display handling has run.
        clearVast()
    }

    private fun clearVast() {
        vastHelper.unregisterListener()
    }
}
