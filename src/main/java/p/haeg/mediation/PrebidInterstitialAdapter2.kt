/*
 * Watches a Prebid interstitial served under a mediation SDK. The parent gets a feature controller
 * for a Prebid interstitial with no display activity names, and init then binds the ad view.
 * Player and dialog settings come from PlayerConfigProvider. After load, a WebView is obtained
 * from the ad by reflection and attached to adChecker. When the ad is prepared, display events are
 * published, including the interstitial dialog when its class is present. The force-close listener
 * is unregistered once the ad is displayed, and the config is released when the ad is destroyed.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

internal class PrebidInterstitialAdapter2(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: MediationRefIdParams
) : BaseAdAdapter(
    adNetworkParams,
    AdFeatureController(
        AdConfig5(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.getScope(),
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = emptyList(),
            presentationAdFormat = AdFormat.INTERSTITIAL,
            mediationSdk = adNetworkParams.getMediatorExtraData().getMediatorSdk(),
            adUnitId = adNetworkParams.getMediatorExtraData().getAdUnitId()
        )
    ),
    false
), AdConfigHolder3 {

    /**
     * These are declared above the init block, so both are already set when bindAd runs there.
     */
    private val playerConfigProvider = PlayerConfigProvider(adNetworkParams)
    private val displayHelper = ForceCloseHandler(adNetworkParams)

    init {
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, AdCallbackConfig())
    }

    override fun getPrebidConfig(): AdConfigBody = playerConfigProvider.getPrebidConfig()

    override fun getPlayerConfig(
        adDataType: AdMarkupType2,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? = playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        releaseConfig()
    }

    /**
     * Intentionally empty: this adapter does nothing when the ad activity is displayed.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {}

    fun releaseDisplay() {
        displayHelper.unregisterListener()
    }

    fun releaseConfig() {
        playerConfigProvider.release()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // Nothing is attached when the config has no WebView entry. Otherwise the callback
        // receives the WebView found using reflectionIdParams.exoPlayer and config.md.
        getPrebidConfig().getWebView()?.let { config ->
            ReflectionUtils.invokeCallback(reflectionIdParams.exoPlayer, WebView::class.java, ad, config.md, { webView ->
                adChecker.attachWebView(webView)
            })
        }
    }

    override fun bindAd(ad: Any?, mediatorExtraData: MediatorExtraData?) {
        // Bidding from the params is preferred, and otherwise a PrebidInAppBidding wraps the ad.
        // The cast to PrebidAdNetworkData throws if the ad object has another type.
        adUnit = (adNetworkParams.getBidding() ?: PrebidInAppBidding(ad)).let { bidding ->
            PrebidAdWrapper(
                bidding,
                adInstance?.adParams?.displayActivityClassNameList,
                adNetworkParams.getAdObject() as PrebidAdNetworkData,
                mediatorExtraData,
                null,
                eventBus
            )
        }
    }

    override fun onAdPrepared(ad: Any?) {
        // Order here: consumption is tracked, then ON_AD_DISPLAYED is published, and only after
        // that is the dialog looked up.
        trackUserConsumed(adNetworkParams.getMediatorExtraData().getAdObject())
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, ad)
        // The dialog lookup and ON_AD_DIALOG_DISPLAYED run only when this class name is found. The
        // event is published only for a non-null dialog.
        if (AdUtils.isClassPresentCached("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            getPrebidConfig().getAdDialog()?.let { dialog ->
                ReflectionUtils.invokeCallback(
                    reflectionIdParams.webView,
                    AdInterstitialDialog::class.java,
                    ad,
                    dialog.md
                ) { adDialog ->
                    adDialog?.let { eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, it) }
                }
            }
        }
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // Runs after the parent's display handling, because the force-close listener is no longer
        // needed once the ad is shown.
        releaseDisplay()
    }

}
