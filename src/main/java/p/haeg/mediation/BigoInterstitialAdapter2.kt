/*
 * Sets up the Bigo interstitial adapter on BaseAdAdapter. Before construction, the companion
 * builds the feature parameters: the two Bigo activity class names and a media player config. Init
 * loads the interstitial config and then binds the ad view. On load, a WebView is searched for in
 * the ad object and attached to the ad checker. On prepare and on activity display, a JS injector
 * is scheduled on the web view loader. Reset loads the config again.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class BigoInterstitialAdapter2(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    buildAdParams(adNetworkParams),
    false
) {

    /**
     * Set by fetchInterstitialConfig. While it is null, bindAd builds no ad unit and the WebView
     * lookup passes a null md.
     */
    private var interstitialConfig: BigoInterstitialConfigBase? = null

    init {
        // Must come before bindAd, because bindAd only creates the ad unit when this config is
        // present.
        fetchInterstitialConfig()
        bindAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The payload is the displayed activity itself, which may be null. It is published before
        // the injector is scheduled.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        trackAdEvent(activity, "onAdActivityDisplayed")
    }

    override fun reset() {
        super.reset()
        fetchInterstitialConfig()
    }

    private fun fetchInterstitialConfig() {
        val adConfigManager = AdConfigManager.getInstance()
            .getAdapter(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL)
        // Uses as, not as?, so a config of another type throws here. This happens during
        // construction as well as during reset.
        interstitialConfig = adConfigManager as BigoInterstitialConfigBase
    }

    override fun onAdPrepared(adObject: Any?) {
        super.onAdPrepared(adObject)
        trackAdEvent(adObject, "onAdDisplayed")
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        ReflectionUtils.findObjectWithCallback(
            source = AdObjectType.BIGO_INTERSTITIAL_WV,
            targetClass = WebView::class.java,
            baseObject = adObject,
            md = interstitialConfig?.wv?.md
        ) { adChecker.attachWebView(it) }
    }

    override fun bindAd(adObject: Any?, adViewFrame: MediatorExtraData?) {
        // With a null object or frame, adUnit keeps whatever value it already had.
        if (adObject == null) return
        if (adViewFrame == null) return

        interstitialConfig?.let {
            adUnit = BigoAdWrapper(
                adObject,
                adInstance?.adParams?.displayActivityClassNameList,
                AdFormat.INTERSTITIAL,
                adViewFrame,
                BigoAdViewAdapter(
                    AdFormat.INTERSTITIAL,
                    it,
                    AdObjectType.BIGO_INTERSTITIAL_DATA
                ),
                eventBus
            )
        }
    }

    private fun trackAdEvent(adObject: Any?, eventName: String) {
        // A null object schedules nothing. Otherwise the injector searches the object under
        // BIGO_INTERSTITIAL_WV with the configured md, or 7 when the config has none, and carries
        // eventName along with it.
        if (adObject == null) return
        webViewLoader.scheduleLoad(
            WebViewJsInjector(
                adNetworkParams.scope,
                AdObjectType.BIGO_INTERSTITIAL_WV,
                adObject,
                interstitialConfig?.wv?.md ?: 7,
                adChecker,
                BidMachineInterstitialNetwork::class.java,
                eventName
            ) {}
        )
    }

    companion object {
        fun buildAdParams(adNetworkParams: AdNetworkParams): AdFeatureController = with(adNetworkParams) {
            AdFeatureController(
                AdConfig5(
                    eventBus = eventBus,
                    scope = scope,
                    adSdk = AdSdk.BIGO_ADS,
                    displayActivityClassNameList = activityClassNames,
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = mediatorExtraData.mediatorSdk,
                    adUnitId = mediatorExtraData.adUnitId,
                    playerMuter = createPlayerWrapper(adNetworkParams)
                )
            )
        }

        /**
         * The getter builds a new list on every access.
         */
        private val activityClassNames: List<String>
            get() = listOf("sg.bigo.ads.api.AdActivity", "sg.bigo.ads.api.CompanionAdActivity")

        /**
         * Player extraction runs on Dispatchers.Default and callbacks run on Main. Stats are
         * stored under the BIGO_INTERSTITIAL_MEDIA name as the shared-preferences key.
         */
        private fun createPlayerWrapper(adNetworkParams: AdNetworkParams) =
            RewardedMediaConfig(
                PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdMarkupType2.MRAID,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.BIGO_INTERSTITIAL_MEDIA,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = AdObjectType.BIGO_INTERSTITIAL_MEDIA.name,
                    playerConfigOwner = PlayerConfigOwner.AD,
                )
            )

    }

}
