/*
 * Tracks a Moloco interstitial session. On construction it builds a feature controller with an
 * ExoPlayer VAST tracker, loads the Moloco interstitial config and reports the ad as ready. When
 * the provider supplies the ad object and event, it picks video or markup ad data and wraps
 * everything in a MolocoAdAdapter stored as adNetworkHandler. The config is read again on each
 * pause, so data built afterwards uses the current settings.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference

class MolocoInterstitialAdapter2(adNetworkParams: AdNetworkParams) : AbstractAdSession(
    adNetworkParams,
    createPlayer(adNetworkParams)
) {

    /**
     * Moloco interstitial config from AdConfigManager. It is null until loaded, or when the
     * registered adapter has another type, and in that case markup data is built with null.
     */
    private var moloco: InterstitialAdConfig4? = null

    init {
        loadInterstitialConfig()
        onAdReady(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null)
    }

    internal companion object {

        private fun createPlayer(adNetworkParams: AdNetworkParams): AdFeatureController {
            // The two class names are the Moloco activities that show VAST and MRAID creatives.
            // They reach MolocoAdAdapter through adParams.displayActivityClassNameList.
            return AdConfig5(
                eventBus = adNetworkParams.getEventBus(),
                scope = adNetworkParams.getScope(),
                adSdk = AdSdk.MOLOCO,
                displayActivityClassNameList = listOf(
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
                ),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.getMediatorExtraData().mediatorSdk,
                adUnitId = adNetworkParams.getMediatorExtraData().adUnitId,
                playerMuter = createPlayerConfig(adNetworkParams)
            ).let(::AdFeatureController)
        }

        fun createPlayerConfig(adNetworkParams: AdNetworkParams): ExoPlayerTracker {
            // The enum name forms the preference key, e.g. MOLOCO_INTERSTITIAL_EXOPLAYER_Pref_Key.
            return AdObjectType.MOLOCO_INTERSTITIAL_EXOPLAYER.let {
                ExoPlayerTracker(
                    PlayerParams(
                        adSdk = AdSdk.MOLOCO,
                        adFormat = AdFormat.INTERSTITIAL,
                        adDataType = AdMarkupType2.VAST,
                        coroutineScope = adNetworkParams.getScope(),
                        reflectionId = it,
                        playerExtractorDispatcher = Dispatchers.Default,
                        callbackDispatcher = Dispatchers.Main,
                        sharedPrefKeyForStats = it.name + "_Pref_Key",
                        playerConfigOwner = PlayerConfigOwner.AD
                    )
                )
            }
        }
    }

    override fun onAdPrepared(adObject: Any?) {
        notifyAdDisplayed(adObject)
    }

    override fun onAdProviderReady(adObject: Any?, event: MediatorExtraData?) {
        // Both the ad object and the event are required; if either is null, no handler is created.
        val ad = adObject ?: return
        val extraData = event ?: return
        // Video sessions render a VastVideoAd from the session's ad object, not from the adObject
        // argument.
        val data: BaseAdData<Any> = if (adNetworkParams.isLoaded) {
            VastVideoAd().apply {
                setRef(WeakReference(adNetworkParams.result))
            }
        } else {
            AdMarkupData2(
                moloco,
                AdObjectType.MOLOCO_INTERSTITIAL_DATA
            )
        }
        adNetworkHandler = MolocoAdAdapter(
            ad,
            adInstance?.adParams?.displayActivityClassNameList,
            AdFormat.INTERSTITIAL,
            extraData,
            data,
            eventBus
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Published after the superclass has handled the activity, carrying that activity
        // (possibly null) as the payload.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun onAdPaused() {
        super.onAdPaused()
        loadInterstitialConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    fun loadInterstitialConfig() {
        moloco = AdConfigManager.getInstance()
            .getAdapter(
                AdSdk.MOLOCO,
                AdFormat.INTERSTITIAL
            ) as? InterstitialAdConfig4
    }
}
