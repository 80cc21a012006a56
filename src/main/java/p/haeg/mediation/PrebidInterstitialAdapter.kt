/*
 * Tracks a Prebid-rendered interstitial under PREBID/INTERSTITIAL feature settings. Construction
 * loads the interstitial MediatorConfig and binds the ad view, and each reset reloads the config.
 * After load, wvConfig guides a reflective search of the ad for its WebView, which is handed to
 * adChecker. On prepare, the display is published, and the AdInterstitialDialog found through
 * dialogConfig is published too. Once the ad is displayed, the force-close listener is
 * unregistered.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

class PrebidInterstitialAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdAdapter(
    adNetworkParams,
    AdFeatureController(
        AdConfig5(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            listOf(),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.placement,
            null
        )
    ),
    false
) {

    /**
     * Set by loadConfig during init and on each reset. Whenever it, or the sub-config a lookup
     * needs, is null, that reflective lookup is skipped.
     */
    private var interstitialConfig: MediatorConfig? = null

    private val eventHandler = ForceCloseHandler(adNetworkParams)

    /**
     * Runs after both field initializers above, so the config is loaded before the ad is bound.
     */
    init {
        loadConfig()
        bindAd(
            adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, AdCallbackConfig()
        )
    }

    override fun bindAd(
        adView: Any?,
        extraData: MediatorExtraData?
    ) {
        val inAppBidding = PrebidInAppBidding(adView)
        // The cast requires the params' ad object to be PrebidAdNetworkData. The display activity
        // class names come from the ad instance when one exists, and are null otherwise.
        adUnit = PrebidAdWrapper(inAppBidding, adInstance?.adParams?.displayActivityClassNameList, adNetworkParams.adObject as PrebidAdNetworkData, extraData, null, eventBus)
    }

    override fun reset() {
        super.reset()
        loadConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        interstitialConfig?.let { config ->
            config.wvConfig?.let { reflectionData: RefGenericConfigAdNetworksDetails ->
                ReflectionUtils.findTarget(
                    AdObjectType.PREBID_INTERSTITIAL_MRAID_WEBVIEW, WebView::class.java, ad, reflectionData.md,
                    adChecker::attachWebView
                )
            }
        }
    }

    private fun loadConfig() {
        interstitialConfig =
            AdConfigManager.getInstance().getAdapter(AdSdk.PREBID, AdFormat.INTERSTITIAL)
                    as MediatorConfig
    }

    override fun onAdPrepared(adObject: Any?) {
        // Consumption is recorded against the mediator's ad object, while the event carries the
        // prepared object that was passed in.
        trackUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, adObject)

        if (AdUtils.isClassPresentCached("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            interstitialConfig?.let {
                it.dialogConfig?.let { reflectionData ->
                    ReflectionUtils.findTarget(
                        AdObjectType.PREBID_INTERSTITIAL_MRAID_DIALOG,
                        AdInterstitialDialog::class.java,
                        adObject,
                        reflectionData.md,
                        ::onDialogDisplayed
                    )
                }
            }

        }
    }

    private fun onDialogDisplayed(dialog: AdInterstitialDialog?) {
        dialog ?: return
        eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
    }

    /**
     * Does nothing; display for this adapter is reported through onAdPrepared and the dialog
     * search.
     */
    override fun onAdActivityDisplayed(activity: Activity?) = Unit

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        clearResources()
    }

    fun clearResources() {
        eventHandler.unregisterListener()
    }
}
