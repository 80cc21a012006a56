package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class MyTargetInterstitialAdapter2(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    adParams = buildAdParams(adNetworkParams),
    isInCache = false
) {

    init {
        setupAdObject(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    companion object {
        private var instance: MyTargetLoader? = null

        fun initialize() {
            instance =
                AdConfigRegistry.getInstance().getAdapter(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? MyTargetLoader
        }

        init {
            initialize()
        }

        fun buildAdParams(adNetworkParams: AdNetworkParams) =
            AdFeatureController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createPlayerWrapper(adNetworkParams)
                )
            )


        private fun createPlayerWrapper(adNetworkParams: AdNetworkParams) =
            ExoPlayerVideoHandler(
                instance,
                PlayerParams(
                    sdk = AdSdk.MYTARGET,
                    adFormat = AdFormat.INTERSTITIAL,
                    adType = AdMarkupType2.MRAID,
                    scope = adNetworkParams.scope,
                    adObjectType = AdObjectType.UNCACHEABLE,
                    defaultDispatcher = Dispatchers.Default,
                    mainDispatcher = Dispatchers.Main,
                    tag = MyTargetInterstitialAdapter2::class.java.name,
                    pluginId = PlayerConfigOwner.AD,
                )
            )
    }

    override fun onActivityStarted(activity: Activity?) {
        super.onActivityStarted(activity)
        if (activity !== null) {
            (adWrapper.metaDataExtractor as? AdExtractor)?.renderType?.let {
                if (it == AdType.VIDEO) eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
            }
        }
    }

    override fun onReset() {
        super.onReset()
        initialize()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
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

    override fun onAdShown(adObject: Any?) {
        super.onAdShown(adObject)
        adObject?.let {
            scheduleWebViewLoad(adObject)
        }
    }

    override fun loadAd(adObject: Any?, adViewFrame: MediatorExtraData?) {
        if (adObject == null) return
        if (adViewFrame == null) return

        adWrapper = AdWrapper(
            adObject,
            featureController?.adParams?.displayActivityClassNameList,
            AdFormat.INTERSTITIAL,
            adViewFrame,
            adHandler.metaDataExtractor as AdExtractor,
            eventBus
        )
    }

    private fun scheduleWebViewLoad(adObject: Any?) {
        instance?.pollerDetails?.let {
            DynamicPoller.poll(
                PollerConfig(
                    initialDelay = it.initialDelayMS,
                    timeout = it.timeoutMS,
                    delayMultiplayer = it.delayMultiplayer,
                    scope = adNetworkParams.scope,
                    source = MyTargetInterstitialAdapter2::class.java.simpleName,
                    tag = MyTargetInterstitialAdapter2::class.java.simpleName
                ), {
                    ReflectionUtils.findObject(
                        AdObjectType.MYTARGET_INTERSTITIAL_MRAID_WV,
                        WebView::class.java,
                        adObject,
                        instance?.mraidWebViewDetails?.md
                    ) as? WebView
                }, { webView -> jsWrapperFlow.attachWebView(webView) })
        }
    }

}
