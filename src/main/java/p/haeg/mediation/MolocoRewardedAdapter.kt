/*
 * Wires a Moloco rewarded ad into the verification pipeline: the companion builds the feature
 * controller and player tracker before construction, and init loads the rewarded config and binds
 * the ad view. When an ad loads, a web view lookup is scheduled on it; if there is no ad or no web
 * view is found, the adapter reports the ad as validated on display and switches its status to
 * WAIT_FOR_DIAGNOSING. Once the display activity appears, that status makes it retry the web view
 * lookup on the activity itself. The status field is the only state shared between the load and
 * display paths.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class MolocoRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter(
    adNetworkParams,
    createAdNetworkConfig(adNetworkParams),
    false
) {

    /**
     * Runs before the instance exists, because the superclass constructor needs the controller it
     * returns.
     */
    companion object MolocoRewardedFactory {
        fun createAdNetworkConfig(adNetworkParams: AdNetworkParams) =
            AdFeatureController(AdConfig5(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.getScope(),
                adSdk = AdSdk.MOLOCO,
                displayActivityClassNameList = listOf(
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"

                ),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adUnitId = adNetworkParams.getMediatorExtraData().getNetworkId(),
                playerMuter = this.createPlayerConfig(adNetworkParams)
            ))

        /**
         * Player data is extracted on Dispatchers.Default and callbacks come back on Main; the
         * stats key is the enum name plus a suffix, giving
         * "MOLOCO_REWARDED_EXOPLAYERMraid_Pref_Key".
         */
        private fun createPlayerConfig(q: AdNetworkParams): ExoPlayerTracker =
            ExoPlayerTracker(
                PlayerParams(
                    AdSdk.MOLOCO, AdFormat.REWARDED, AdMarkupType2.MRAID, coroutineScope = q.getScope(),
                    AdObjectType.MOLOCO_REWARDED_EXOPLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = AdObjectType.MOLOCO_REWARDED_EXOPLAYER.name + "Mraid_Pref_Key",
                    PlayerConfigOwner.AD
                )
            )
    }

    /**
     * Starts at DO_NOT_WAIT and changes only in reportDisplayValidation.
     */
    private var verificationStatus: VerificationStatus = VerificationStatus.DO_NOT_WAIT
    /**
     * Read by attachWebView, so loadConfig must run first or the access throws.
     */
    lateinit var config : RewardedAdParams
    init {
        loadConfig()
        // The ad view is bound immediately, so a later onAdLoaded has an adUnit to work with.
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, null)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // super still receives a null activity; only the steps below are skipped.
        activity ?: return
        if(verificationStatus == VerificationStatus.WAIT_FOR_DIAGNOSING) {
            // Runs only when load-time inspection found nothing, so the web view is searched for
            // in the displayed activity instead.
            attachWebView(activity)
        }
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun destroy() {
        adUnit.release()
    }

    override fun getVerificationStatus(): VerificationStatus = verificationStatus

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        if(ad != null) {
            // The callback reports display validation only when the lookup finds no web view.
            attachWebView(ad, "onAdLoaded", onAttachedCb = { webView ->
                if (webView == null) reportDisplayValidation()
            })
        } else reportDisplayValidation()
    }

    // No web view to inspect: the ad is validated when it is displayed instead
    fun reportDisplayValidation() {
        verificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING
        adNetworkParams.getAdUnitConfig()?.reportNotVerified(
            adNetworkParams.getMediatorExtraData().getAdUnitId(),
            AdFormat.REWARDED,
            AdSdk.MOLOCO,
            adNetworkParams.getAdUnitId(),
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.getViewabilityTracker(),
            adNetworkParams.getListener()
        )
    }


    fun loadConfig() {
        // The cast throws if the manager returns null or a different config type.
        config = AdConfigManager.getInstance().getAdapter(AdSdk.MOLOCO,AdFormat.REWARDED) as RewardedAdParams
    }


    override fun bindAd(ad: Any?, extraData: MediatorExtraData?) {
        ad ?: return
        extraData ?: return
        // If the ad object is not markup data, this returns before adUnit is assigned.
        val adDataHolder = adNetworkParams.getAdObject() as? AdMarkupData2 ?: return
        adUnit = MolocoAdAdapter(
            ad,
            adInstance?.adParams?.displayActivityClassNameList,

            AdFormat.REWARDED,
            extraData,
            adDataHolder,
            eventBus
        )
    }

    fun attachWebView(ad: Any, s: String = "onAdDisplayed", onAttachedCb: ((WebView?) -> Unit)? = null) {
        webViewLoader.scheduleLoad(
            WebViewJsInjector(
                adNetworkParams.getScope(),
                AdObjectType.MOLOCO_REWARDED_MRAID_WEBVIEW,

                ad,

                config.getWebViewConfig().md ?: 6,
                adChecker,
                MolocoRewardedAdapter::class.java,
                s,
                onAttachedCb
            )
        )
    }

}
