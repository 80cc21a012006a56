/*
 * Follows a Prebid interstitial shown through mediation. The constructor builds a Prebid
 * interstitial config whose ExoPlayerTracker looks for VAST video through the androidDialog
 * reflection id, then calls onAdReady at once. onAdProviderReady wraps the bidding source in a
 * PrebidAdWrapper, and onAdLoaded finds the WebView and attaches it to verification. onAdPrepared
 * marks the user as consumed, publishes ON_AD_DISPLAYED and looks for the InterstitialVideo, which
 * gets player-data and dialog events. Pausing releases the player config provider, and display
 * unregisters the force-close handler.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidInterstitialAdapter3(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: MediationRefIdParams
) : AbstractAdSession(adNetworkParams, AdFeatureController(buildPrebidAdConfig(adNetworkParams, reflectionIdParams)))
    , AdConfigHolder3 {

    private val mediationParams: PlayerConfigProvider = PlayerConfigProvider(adNetworkParams)
    private val interstitialHelper = ForceCloseHandler(adNetworkParams)

    /**
     * Property initializers and init blocks run in textual order, so placing this block after the
     * two properties means code reached from onAdReady finds them already set.
     */
    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: AdMarkupType2,
        playerConfigOwner: PlayerConfigOwner
    ) = mediationParams.getPlayerConfig(adDataType, playerConfigOwner)

    override fun onAdPaused() {
        super.onAdPaused()
        stopSession()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // This runs only when the Prebid config has a webView entry. The found object is cast with
        // a plain as, so a result that is not a WebView throws.
        getPrebidConfig().webView?.let { config ->
            ReflectionUtils.findObjectWithCallback(
                reflectionIdParams.exoPlayer,
                WebView::class.java,
                adObject,
                config.vastMD
            ){ webView ->
               verificationController.attachWebView(webView as WebView)
            }
        }
    }

    override fun onAdProviderReady(adObject: Any?, listener: MediatorExtraData?) {
        // A bidding source already in the params takes precedence; otherwise a PrebidInAppBidding
        // is built from the loaded object. The plain cast to PrebidAdNetworkData throws if
        // adObject holds another type.
        this.adNetworkHandler = (adNetworkParams.bidding ?: PrebidInAppBidding(adObject)).let {
            PrebidAdWrapper(it, adInstance?.adParams?.displayActivityClassNameList, adNetworkParams.adObject as PrebidAdNetworkData, listener, AdFormatType.INTERSTITIAL_VAST, eventBus)
        }
    }

    override fun onAdPrepared(adObject: Any?) {
        trackUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, adObject)
        // Checking the class first keeps InterstitialVideo from being referenced when Prebid's
        // rendering module is absent. A null adUuid entry skips the lookup entirely.
        if (AdUtils.isClassPresentCached("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            getPrebidConfig().adUuid?.let { videoConfig ->
                ReflectionUtils.findObjectWithCallback(
                    reflectionIdParams.webView,
                    org.prebid.mobile.rendering.views.interstitial.InterstitialVideo::class.java,
                    adObject,
                    videoConfig.vastMD
                ){ interstitialVideo ->
                    onVideoReady(videoConfig, interstitialVideo as? org.prebid.mobile.rendering.views.interstitial.InterstitialVideo)
                }
            }
        }
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        cleanUp()
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        // Do Nothing
    }


    override fun getPrebidConfig() = mediationParams.getPrebidConfig()



    fun cleanUp() {
        interstitialHelper.unregisterListener()
    }

    fun stopSession() {
        mediationParams.release()
    }

    private fun onVideoReady(config: RefGenericConfigAdNetworksDetails, data: org.prebid.mobile.rendering.views.interstitial.InterstitialVideo?) {
        // A null video, which comes from a failed safe cast, publishes nothing. Otherwise both
        // events carry the same object, with player data published before the dialog event.
        if (data != null) {
            eventBus.publish(
                AdEvent.ON_AD_PLAYER_DATA_READY,
                data
            )
            eventBus.publish(
                AdEvent.ON_AD_DIALOG_DISPLAYED,
                data
            )
        }
    }

    companion object {

        /**
         * The display activity list is empty, the format is INTERSTITIAL and the data type is
         * VAST, so the tracker looks for a video player reached through the androidDialog
         * reflection id under Prebid's player config.
         */
        private fun buildPrebidAdConfig(
            adNetworkParams: AdNetworkParams,
            reflectionIdParams: MediationRefIdParams
        ): AdConfig5= AdConfig5(
                        eventBus = adNetworkParams.eventBus,
                        scope = adNetworkParams.scope,
                        adSdk = AdSdk.PREBID,
                        displayActivityClassNameList = emptyList(),
                        presentationAdFormat = AdFormat.INTERSTITIAL,
                        mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                        adUnitId = adNetworkParams.mediatorExtraData.placement,
                        playerMuter = ExoPlayerTracker(
                            PlayerParams(
                                adNetworkParams.mediatorExtraData.mediatorSdk,
                                adFormat = AdFormat.INTERSTITIAL,
                                adDataType = AdMarkupType2.VAST,
                                coroutineScope = adNetworkParams.scope,
                                reflectionId = reflectionIdParams.androidDialog,
                                playerConfigOwner = PlayerConfigOwner.PREBID
                            )
                        )
                    )
    }

}
