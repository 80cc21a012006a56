/*
 * Sets up the MyTarget interstitial adapter. A companion-held MyTargetLoader is fetched when the
 * companion initializes and again on every reset. It supplies the video handler built into the
 * feature parameters and the poller settings. Init binds the ad with the network's AdExtractor. On
 * load, the ad is reported as not verified with the reason AD_VALIDATED_ON_DISPLAY. On prepare, a
 * dynamic poller looks for the MRAID WebView and attaches it to the ad checker. On display, a
 * VIDEO render type publishes the player-data-ready event.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class MyTargetInterstitialAdapter2(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    buildAdParams(adNetworkParams),
    false
) {

    init {
        bindAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    companion object {
        /**
         * Shared by all adapter instances, so a reset in any one instance replaces it for every
         * instance. A config of another type sets it to null, and then no WebView polling is
         * scheduled.
         */
        private var instance: MyTargetLoader? = null

        fun initialize() {
            instance =
                AdConfigManager.getInstance().getAdapter(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? MyTargetLoader
        }

        init {
            // Runs when the companion is first initialized, before any constructor evaluates
            // buildAdParams, so createPlayerWrapper already sees the loaded value.
            initialize()
        }

        fun buildAdParams(adNetworkParams: AdNetworkParams) =
            AdFeatureController(
                AdConfig5(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createPlayerWrapper(adNetworkParams)
                )
            )


        /**
         * Receives whatever instance holds at build time. A later initialize reassigns the field
         * but not the reference already handed to this handler.
         */
        private fun createPlayerWrapper(adNetworkParams: AdNetworkParams) =
            ExoPlayerVideoHandler(
                instance,
                PlayerParams(
                    adSdk = AdSdk.MYTARGET,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdMarkupType2.MRAID,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.UNCACHEABLE,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = MyTargetInterstitialAdapter2::class.java.name,
                    playerConfigOwner = PlayerConfigOwner.AD,
                )
            )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Publishes only for a non-null activity and an AdExtractor ad info whose render type is
        // VIDEO. The payload is the render type, not the activity.
        if (activity !== null) {
            (adUnit.adInfo as? AdExtractor)?.renderType?.let {
                if (it == AdContentType.VIDEO) eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
            }
        }
    }

    override fun reset() {
        super.reset()
        initialize()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // Runs on every load whenever adUnitConfig is non-null, reporting against the mediator's
        // ad view and ad unit id.
        adNetworkParams.adUnitConfig?.reportNotVerified(
            adNetworkParams.mediatorExtraData.adView,
            AdFormat.INTERSTITIAL,
            AdSdk.MYTARGET,
            adNetworkParams.mediatorExtraData.adUnitId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.viewabilityTracker,
            adNetworkParams.listener
        )

    }

    override fun onAdPrepared(adObject: Any?) {
        super.onAdPrepared(adObject)
        adObject?.let {
            scheduleWebViewLoad(adObject)
        }
    }

    override fun bindAd(adObject: Any?, adViewFrame: MediatorExtraData?) {
        if (adObject == null) return
        if (adViewFrame == null) return

        // adNetworkParams.adObject must be an AdExtractor, because as throws otherwise. Unlike the
        // Bigo adapter, a unit is built whenever both arguments are non-null, with no config
        // check.
        adUnit = AdWrapper(
            adObject,
            adInstance?.adParams?.displayActivityClassNameList,
            AdFormat.INTERSTITIAL,
            adViewFrame,
            adNetworkParams.adObject as AdExtractor,
            eventBus
        )
    }

    private fun scheduleWebViewLoad(adObject: Any?) {
        // With no loader or no poller settings, no WebView search is scheduled.
        instance?.webViewDynamicPoller?.let {
            DynamicPoller.create(
                PollerConfig(
                    delayMs = it.initialDelayMS,
                    periodMs = it.timeoutMS,
                    retryCount = it.delayMultiplayer,
                    coroutineScope = adNetworkParams.scope,
                    primaryId = MyTargetInterstitialAdapter2::class.java.simpleName,
                    secondaryId = MyTargetInterstitialAdapter2::class.java.simpleName
                ), {
                    // Reads instance on each poll, so a reset between polls changes the md used by
                    // later attempts.
                    ReflectionUtils.findObject(
                        AdObjectType.MYTARGET_INTERSTITIAL_MRAID_WV,
                        WebView::class.java,
                        adObject,
                        instance?.webView?.md
                    ) as? WebView
                }, { webView -> adChecker.attachWebView(webView) })
        }
    }

}
