/*
 * Routes a Prebid BannerView's events through an internal listener before they reach the app's own
 * listener. stopInternal reads the listener already set on the view by reflection and stores it as
 * the external one. startInternal installs the internal listener on the view. When an ad loads,
 * onAdEvent looks up the view's banner event handler and its embeddedBanner value. It then either
 * delegates to an embedded-banner helper or builds a mediation adapter from the bid response, and
 * finally forwards onAdLoaded to the app.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler

internal class PrebidBannerAdapter6(private val mediationParams: MediationParams) :
    BaseAdHolder<BannerView>(mediationParams) {
    /**
     * Assigned in init, so the isInitialized check in startInternal only matters for a call made
     * during superclass construction.
     */
    private lateinit var internalAdListener: BannerViewListener
    private var externalAdListener: BannerViewListener? = null

    init {
        createInternalListener()
        resetState()
    }

    override fun stopInternal() {
        try {
            adReference.get()?.let { adUnit ->
                val hidden = ReflectionHelper.readField(adUnit, ReflectionHelper.findFieldByTypeName(adUnit::class.java, "BannerViewListener"))
                externalAdListener = hidden as? BannerViewListener
            }
        } catch (e: Exception) {
            Logger.sendEventWithLabel(ErrorType.MISSING_AD_LISTENER, "BannerViewListener", "Missing Prebid BannerViewListener")
            Logger2.log(e)
        }
    }

    override fun startInternal() {
        if (::internalAdListener.isInitialized) {
            adReference.get()?.setBannerListener(internalAdListener)
        }
    }

    private fun createInternalListener() {
        internalAdListener = object : BannerViewListener {
            override fun onAdClicked(adUnit: BannerView?) {
                externalAdListener?.onAdClicked(adUnit)
            }

            override fun onAdClosed(adUnit: BannerView?) {
                externalAdListener?.onAdClosed(adUnit)
            }

            override fun onAdDisplayed(adUnit: BannerView?) {
                // The adapter built in prebidAdLoaded sees the display before the app's listener
                // does.
                adNetworkHandler?.onAdPrepared(adUnit)

                externalAdListener?.onAdDisplayed(adUnit)
            }

            override fun onAdFailed(adUnit: BannerView?, adException: AdException?) {
                externalAdListener?.onAdFailed(adUnit, adException)
            }

            override fun onAdLoaded(adUnit: BannerView?) {
                // Load is not forwarded directly; onAdEvent forwards it only after finding the
                // event handler and its embeddedBanner field.
                reset()
                onAdEvent(adUnit)
            }
        }
    }

    override fun loadAdObject(): BannerViewListener {
        return internalAdListener
    }

    override fun createAdInfo(
        view: BannerView,
        adId: String?,
        extraData: Any?,
    ): MediatorExtraData {
        return MediatorExtraData(AdSdk.PREBID, view, AdFormat.BANNER, adId)
    }

    override fun onAdEvent(adUnit: Any?) {
        eventReporter.onStart()
        // notifyAdLoaded runs even for a null ad unit, but nothing else does.
        if (adUnit == null) return
        // If no BannerEventHandler is found in the ad unit, neither path runs and the app's
        // onAdLoaded is never called.
        ReflectionUtils.resolveByType(
            BannerEventHandler::class.java,
            adUnit,
            0,
        )?.let { bannerEventHandler ->
            val embHandler = ReflectionHelper.findDeclaredField(bannerEventHandler.javaClass, "embeddedBanner")

            embHandler?.let { field ->
                field.isAccessible = true

                // A non-null embeddedBanner value goes to a new GamBannerAdHolder; a null value
                // takes the Prebid-rendered path through prebidAdLoaded.
                field.get(bannerEventHandler)?.let {
                    GamBannerAdHolder(mediationParams).onAdEvent(it)
                } ?: prebidAdLoaded(adUnit as BannerView, bannerEventHandler)
            }

            // The app hears onAdLoaded only when the embeddedBanner field exists, after whichever
            // path ran above.
            embHandler?.let {
                externalAdListener?.onAdLoaded(adUnit as BannerView)
            }
        }
    }

    private fun prebidAdLoaded(adUnit: BannerView, bannerEventHandler: BannerEventHandler) {
        val adunitId = ReflectionAdInspector.getGamAdUnitId(bannerEventHandler)

        val params = createAdInfo(adUnit, adunitId, null)

        val bidConfiguration = adUnit.bidResponse.adUnitConfiguration.sizes

        // first() and last() throw NoSuchElementException on an empty sizes collection; with a
        // single size, both ends are that size.
        val firstSize = bidConfiguration.first()
        val lastSize = bidConfiguration.last()

        params.setSize(AdSize(AdFormat.BANNER, firstSize, lastSize))

        val createAdapterParam =
            createRequest(adUnit, params, "PrebidBannerAdapter")

        currentMediation = AdAdapterFactory.createAdapter(createAdapterParam)

        // This handler is the one onAdDisplayed later notifies; if adapter creation returns null,
        // the handler is null too.
        adNetworkHandler = currentMediation?.getAdListener()
        adNetworkHandler?.onAdLoaded(currentMediation?.adObject)
    }
}
