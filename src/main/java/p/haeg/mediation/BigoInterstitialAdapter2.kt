package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BigoInterstitialAdapter2(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    buildAdParams(adNetworkParams),
    isInCache = false
) {

    private var interstitialConfig: BigoInterstitialConfigBase? = null

    init {
        fetchInterstitialConfig()
        setupAdObject(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun onActivityStarted(activity: Activity?) {
        super.onActivityStarted(activity)
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        trackAdEvent(activity, "onAdActivityDisplayed")
    }

    override fun onReset() {
        super.onReset()
        fetchInterstitialConfig()
    }

    private fun fetchInterstitialConfig() {
        val adConfigManager = AdConfigRegistry.getInstance()
            .getAdapter(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL)
        interstitialConfig = adConfigManager as BigoInterstitialConfigBase
    }

    override fun onAdShown(adObject: Any?) {
        super.onAdShown(adObject)
        trackAdEvent(adObject, "onAdDisplayed")
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        ReflectionUtils.findObjectWithCallback(
            source = AdObjectType.BIGO_INTERSTITIAL_WV,
            targetClass = WebView::class.java,
            baseObject = adObject,
            md = interstitialConfig?.wv?.md
        ) { jsWrapperFlow.attachWebView(it) }
    }

    override fun loadAd(adObject: Any?, adViewFrame: MediatorExtraData?) {
        if (adObject == null) return
        if (adViewFrame == null) return

        interstitialConfig?.let {
            adWrapper = BigoAdWrapper(
                adObject,
                featureController?.adParams?.displayActivityClassNameList,
                AdFormat.INTERSTITIAL,
                adViewFrame,
                BigoAdViewAdapter(
                    adFormat = AdFormat.INTERSTITIAL,
                    interstitialConfig = it,
                    adObjectType = AdObjectType.BIGO_INTERSTITIAL_DATA
                ),
                eventBus
            )
        }
    }

    private fun trackAdEvent(adObject: Any?, eventName: String) {
        if (adObject == null) return
        webViewLoader.scheduleLoad(
            WebViewJsInjector(
                scope = adNetworkParams.scope,
                source = AdObjectType.BIGO_INTERSTITIAL_WV,
                baseObject = adObject,
                md = interstitialConfig?.wv?.md ?: 7,
                jsWrapperFlow = jsWrapperFlow,
                clazz = BidMachineInterstitialNetwork::class.java,
                eventName = eventName
            ) {}
        )
    }

    companion object {
        fun buildAdParams(adNetworkParams: AdNetworkParams): AdFeatureController = with(adNetworkParams) {
            AdFeatureController(
                FeaturesParams(
                    eventBus = eventBus,
                    coroutineScope = scope,
                    adSdk = AdSdk.BIGO_ADS,
                    displayActivityClassNameList = activityClassNames,
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = mediatorExtraData.mediatorSdk,
                    adUnitId = mediatorExtraData.adUnitId,
                    playerMuter = createPlayerWrapper(adNetworkParams)
                )
            )
        }

        private val activityClassNames: List<String>
            get() = listOf("sg.bigo.ads.api.AdActivity", "sg.bigo.ads.api.CompanionAdActivity")

        private fun createPlayerWrapper(adNetworkParams: AdNetworkParams) =
            RewardedMediaConfig(
                PlayerParams(
                    sdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.INTERSTITIAL,
                    adType = AdMarkupType2.MRAID,
                    scope = adNetworkParams.scope,
                    adObjectType = AdObjectType.BIGO_INTERSTITIAL_MEDIA,
                    defaultDispatcher = Dispatchers.Default,
                    mainDispatcher = Dispatchers.Main,
                    tag = AdObjectType.BIGO_INTERSTITIAL_MEDIA.name,
                    pluginId = PlayerConfigOwner.AD,
                )
            )

    }

}
