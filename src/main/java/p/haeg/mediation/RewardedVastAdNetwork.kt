/*
 * Follows a rewarded VAST ad shown through the Prebid SDK. The constructor wires an
 * AdFeatureController whose ExoPlayerTracker is set for VAST with PlayerConfigOwner.PREBID, and
 * init calls onAdReady straight away. On load, a WebView found by reflection with
 * reflectionIdParams.exoPlayer is attached to verificationController. On prepare, the display
 * event is published and, when InterstitialVideo is on the classpath, the instance found with
 * reflectionIdParams.webView is published as player data and as a dialog display. Player and
 * Prebid configuration both come from PlayerConfigProvider, which is released on every pause.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

/**
 * Wrapper for Prebid SDK
 */
internal class RewardedVastAdNetwork(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: MediationRefIdParams
) : AbstractAdSession(
    adNetworkParams,
    AdFeatureController(
        adParams = AdConfig5(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            emptyList(),
            AdFormat.REWARDED,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.placement,
            ExoPlayerTracker(
                playerParams = PlayerParams(
                    adSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdMarkupType2.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = reflectionIdParams.androidDialog,
                    playerConfigOwner = PlayerConfigOwner.PREBID
                )
            )
        )
    )
), AdConfigHolder3 {

    private val playerConfigManager = PlayerConfigProvider(adNetworkParams)

    init {
        // Runs during construction after the superclass and playerConfigManager are initialised,
        // since property initialisers and init blocks run in declaration order.
        onAdReady(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun getPlayerConfig(adDataType: AdMarkupType2, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? {
        return playerConfigManager.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdPaused() {
        super.onAdPaused()
        // The provider is released after the superclass has handled the pause.
        refreshPlayerConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // No lookup happens when the Prebid config has no webView entry; a null result from the
        // callback attaches nothing.
        getPrebidConfig().webView?.let { webViewConfig ->
            ReflectionUtils.findObjectWithCallback(
                reflectionIdParams.exoPlayer,
                WebView::class.java,
                ad,
                webViewConfig.vastMD
            ) { webView -> webView?.let { verificationController.attachWebView(it) } }
        }
    }

    override fun onAdProviderReady(ad: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without bidding params, adNetworkHandler becomes null, replacing any earlier handler.
        adNetworkHandler = adNetworkParams.bidding?.let { bidding ->
            PrebidAdWrapper(bidding, adInstance?.adParams?.displayActivityClassNameList, PrebidExtraIdResolver(adNetworkParams), mediatorExtraData, AdFormatType.REWARDED_AD_VAST, eventBus)
        }
    }

    override fun onAdPrepared(ad: Any?) {
        // Consumption tracking and ON_AD_DISPLAYED come before the reflection lookup, so they
        // happen even when the class is absent or the lookup finds nothing.
        trackUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, ad)
        // Guards the InterstitialVideo::class.java reference below, which would fail with
        // NoClassDefFoundError if the class were absent.
        if (AdUtils.isClassPresentCached("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            getPrebidConfig().adDialog?.let { dialogConfig ->
                ReflectionUtils.findObjectWithCallback(
                    reflectionIdParams.webView,
                    InterstitialVideo::class.java,
                    ad,
                    dialogConfig.vastMD
                ) { interstitialVideo ->
                    if (interstitialVideo == null)
                        return@findObjectWithCallback

                    // The same object is published twice, first as player data and then as a
                    // dialog display, in that order.
                    eventBus.publish(
                        AdEvent.ON_AD_PLAYER_DATA_READY, interstitialVideo
                    )
                    eventBus.publish(
                        AdEvent.ON_AD_DIALOG_DISPLAYED, interstitialVideo
                    )
                }
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
    }

    override fun getPrebidConfig(): AdConfigBody = playerConfigManager.getPrebidConfig()

    fun refreshPlayerConfig() {
        playerConfigManager.release()
    }
}
