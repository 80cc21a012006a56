/*
 * Wraps a Prebid interstitial ad unit so the SDK sees each event before the app's listener does.
 * loadAdObject returns an internal listener that informs the current adapter handler and then
 * forwards the callback to the app's listener. On load, a unit that the reflective check finds
 * ready to display gets an adapter built through AdAdapterFactory. Otherwise, the GAM interstitial
 * inside the unit is pulled out by reflection and passed to the GAM interstitial wrapper, with GAM
 * callbacks mapped back to the Prebid listener. The Prebid mediator config, which supplies the
 * reflection details, is read at construction and again on each startAd.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler

class PrebidInterstitialMediator(private val mediationParams: MediationParams) :
    BaseAdHolder<InterstitialAdUnit>(mediationParams) {

    /**
     * The app's listener; it is null when the params carry a listener of another type, and then
     * events reach only the internal handler.
     */
    private var externalListener: InterstitialAdUnitListener? = null
    private var internalAdListener: InterstitialAdUnitListener
    private var mediatorConfig: MediatorConfig? = null

    init {
        // Loads the config first, so the reflection details exist before any callback can use
        // them.
        loadPrebidConfig()
        externalListener = mediationParams.listener as? InterstitialAdUnitListener
        internalAdListener = createInternalListener()
        resetState()
    }

    override fun loadAdObject(): InterstitialAdUnitListener {
        return internalAdListener
    }

    private fun createInternalListener(): InterstitialAdUnitListener {

        return object : InterstitialAdUnitListener {

            override fun onAdDisplayed(adUnit: InterstitialAdUnit?) {
                eventReporter.markReleased()
                // The handler hears of the display before the app does.
                adNetworkHandler?.onAdPrepared(adUnit)
                externalListener?.onAdDisplayed(adUnit)
            }

            override fun onAdFailed(adUnit: InterstitialAdUnit?, exception: AdException?) {
                // Failures go only to the app; the adapter handler is not told.
                externalListener?.onAdFailed(adUnit, exception)
            }

            override fun onAdClicked(adUnit: InterstitialAdUnit?) {
                adNetworkHandler?.onAdClicked()
                externalListener?.onAdClicked(adUnit)
            }

            override fun onAdClosed(adUnit: InterstitialAdUnit?) {
                // Closing the interstitial is reported to the handler as both closed and
                // completed.
                adNetworkHandler?.let { handler ->
                    handler.onAdClosed()
                    handler.onAdCompleted()
                }
                externalListener?.onAdClosed(adUnit)
            }

            override fun onAdLoaded(adUnit: InterstitialAdUnit?) {
                reset()
                // A null unit is ignored, and the app then hears nothing of this load.
                adUnit?.let { unit ->
                    if (ReflectionAdInspector.isReadyToDisplay(unit)) {
                        prepareAdapter(unit)
                        // The app learns of the load only after the adapter is prepared.
                        externalListener?.onAdLoaded(unit)
                    } else {
                        // Hand the underlying GAM interstitial over to the GAM mediation flow
                        val gamAd = ReflectionUtils.createObject(
                            AdManagerInterstitialAd::class.java,
                            unit,
                            mediatorConfig?.adObjectConfig?.md
                        )
                        // The load callback reports results to the app with the Prebid unit, so
                        // the app keeps seeing its own object.
                        val loadCallback = createAHGamInterstitialAdLoadCallback(unit, gamAd)
                        // The copied params keep everything else and swap in a fresh
                        // AHGamInterstitialAd and the load callback.
                        val gamParams = mediationParams.copy(
                            adObject = AHGamInterstitialAd(),
                            adListener = loadCallback
                        )
                        // The extracted GAM ad, which may be null, is fed to the wrapper as its ad
                        // event.
                        GamInterstitialWrapper(gamParams).onAdEvent(gamAd)
                    }
                }
            }

            private fun prepareAdapter(unit: InterstitialAdUnit) {
                try {
                    // createAdInfo ignores the size and object arguments, so both are passed as
                    // null.
                    val request = createAdInfo(unit, null, null)
                    val params = createRequest(
                        unit,
                        request,
                        "PrebidInterstitialAdapter"
                    )
                    currentMediation = AdAdapterFactory.createAdapter(params)
                    // A null adapter leaves adNetworkHandler as it was.
                    currentMediation?.let { mediation ->
                        adNetworkHandler = mediation.getAdListener()
                        adNetworkHandler?.onAdLoaded(mediation.adObject)
                    }
                } catch (e: Exception) {
                    // Any failure while building the adapter is logged and swallowed, and the app
                    // is still told of the load afterwards.
                    Logger2.logException(e)
                }
            }

            private fun createAHGamInterstitialFullScreenCallbackListener(unit: InterstitialAdUnit): FullScreenContentCallback {
                return object : FullScreenContentCallback() {
                    /**
                     * The Prebid listener has no impression callback, so nothing is forwarded
                     * here.
                     */
                    override fun onAdImpression() {}

                    override fun onAdDismissedFullScreenContent() {
                        externalListener?.onAdClosed(unit)
                    }

                    override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
                        // GAM errors become a Prebid AdException carrying GAM's message.
                        externalListener?.onAdFailed(unit, AdException("SDK internal error", gamError.message))
                    }

                    override fun onAdShowedFullScreenContent() {
                        externalListener?.onAdDisplayed(unit)
                    }

                    override fun onAdClicked() {
                        externalListener?.onAdClicked(unit)
                    }
                }
            }

            private fun createAHGamInterstitialAdLoadCallback(
                unit: InterstitialAdUnit,
                gamAd: AdManagerInterstitialAd?
            ): AdManagerInterstitialAdLoadCallback {
                // Attached before the GAM ad is handed on, so show-time events also reach the app;
                // a null GAM ad gets no callback.
                gamAd?.fullScreenContentCallback = createAHGamInterstitialFullScreenCallbackListener(unit)
                return object : AdManagerInterstitialAdLoadCallback() {
                    // Reports the Prebid unit, not the GAM ad, to the app.
                    override fun onAdLoaded(gamAd: AdManagerInterstitialAd) {
                        externalListener?.onAdLoaded(unit)
                    }

                    override fun onAdFailedToLoad(gamError: LoadAdError) {
                        externalListener?.onAdFailed(unit, AdException("SDK internal error", gamError.message))
                    }
                }
            }
        }
    }

    override fun startAd() {
        super.startAd()
        // Re-reads the config after the base start, so the latest adapter config from
        // AdConfigManager is used for this ad.
        loadPrebidConfig()
    }

    private fun loadPrebidConfig() {
        val config = AdConfigManager.getInstance().getAdapter(AdSdk.PREBID, AdFormat.INTERSTITIAL)
        // A config of another type leaves mediatorConfig null, and the reflective lookups then
        // receive null details.
        mediatorConfig = config as? MediatorConfig
    }

    override fun createAdInfo(
        view: InterstitialAdUnit, size: String?, `object`: Any?
    ): MediatorExtraData {
        // Pulls the event handler out of the unit by reflection to read the GAM ad unit id from
        // it; if no handler is found, the id is null.
        val eventHandler = ReflectionUtils.createObject(
            InterstitialEventHandler::class.java,
            view,
            mediatorConfig?.eventConfig?.md
        )
        val adUnitId = eventHandler?.let {
            ReflectionAdInspector.getGamAdUnitId(it)
        }
        return MediatorExtraData(AdSdk.PREBID, view, AdFormat.INTERSTITIAL, adUnitId)
    }

    override fun startInternal() {
    }

    override fun stopInternal() {
    }
}
