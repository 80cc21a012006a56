/*
 * Tracks a Prebid rewarded VAST ad as an AbstractAdSession, attaching its WebView and interstitial
 * video dialog once reflection finds them. The superclass receives an AdConfig5 whose player muter
 * is an ExoPlayerTracker aimed at the Prebid rewarded VAST player. rewardedConfig holds the
 * reflection paths: onAdLoaded uses wvConfig to find the WebView for verificationController, and
 * onAdPrepared uses dialogConfig to find the InterstitialVideo and publish it on eventBus.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

internal class PrebidRewardedVastAdapter2(adNetworkParams: AdNetworkParams) :
    AbstractAdSession(adNetworkParams, AdFeatureController(createRewardedAdConfig(adNetworkParams))) {

    /**
     * Null until loadRewardedConfig runs. It is re-read in init and again on each pause.
     */
    private var rewardedConfig: PrebidEventHandler? = null

    private fun loadRewardedConfig() {
        // The cast throws if the PREBID rewarded config is missing or of another type.
        rewardedConfig =
            AdConfigManager.getInstance().getAdapter(AdSdk.PREBID, AdFormat.REWARDED) as PrebidEventHandler
    }

    override fun onAdProviderReady(adObject: Any?, adContext: MediatorExtraData?) {
        val bidding =
            PrebidInAppBidding(adObject)
        val winningBid = PrebidWinningBidReader(adNetworkParams)
        // Builds the handler from the bidding data, the winning-bid reader, the context and the
        // current instance's display activity list, which may be null.
        adNetworkHandler = PrebidAdWrapper(
            bidding,
            adInstance?.adParams?.displayActivityClassNameList,
            winningBid,
            adContext,
            AdFormatType.REWARDED_AD_VAST,
            eventBus,
        )
    }

    override fun onAdPaused() {
        super.onAdPaused()
        loadRewardedConfig()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // No WebView search runs when the config has no wvConfig.
        rewardedConfig?.wvConfig?.let {
            ReflectionUtils.findObjectWithCallback(
                AdObjectType.PREBID_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                adObject,
                it.vastMD
            ) { webview ->
                verificationController.attachWebView(webview as WebView)
            }
        }
    }

    override fun onAdPrepared(adObject: Any?) {
        // Consumption is tracked on the mediator's ad object, while the display event carries the
        // object passed in.
        trackUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, adObject)

        // Without the InterstitialVideo class, the dialog search is skipped after the display
        // event has already been published.
        if (!AdUtils.isClassPresentCached("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) return
        rewardedConfig?.dialogConfig?.let {
            ReflectionUtils.findObjectWithCallback(
                AdObjectType.PREBID_REWARDED_VAST_DIALOG,
                InterstitialVideo::class.java,
                adObject,
                it.vastMD,
                ResultCallback2 { dialog ->
                    if (dialog == null) return@ResultCallback2
                    // Both events carry the same dialog, with the player-data event sent first.
                    eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, dialog)
                    eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
                })
        }
    }

    /**
     * Returns DO_NOT_WAIT regardless of session state.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    /**
     * Nothing is done when the display activity appears. Display is signalled from onAdPrepared
     * instead.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
    }

    companion object {
        /**
         * Runs while the superclass arguments are being built, before the instance exists, so it
         * can use only adNetworkParams. The display activity list is empty here.
         */
        private fun createRewardedAdConfig(adNetworkParams: AdNetworkParams): AdConfig5 {
            return AdConfig5(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = emptyList(),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = ExoPlayerTracker(
                    PlayerParams(
                        AdSdk.PREBID,
                        AdFormat.REWARDED,
                        AdMarkupType2.VAST,
                        adNetworkParams.scope,
                        AdObjectType.PREBID_REWARDED_VAST_EXOPLAYER
                    )
                )
            )
        }

    }

    /**
     * Declared after rewardedConfig, so it runs after that property's null initializer. Moved
     * above it, the loaded config would be reset to null.
     */
    init {
        loadRewardedConfig()
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }
}
