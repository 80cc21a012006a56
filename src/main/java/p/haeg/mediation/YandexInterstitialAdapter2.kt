/*
 * Verifies a Yandex interstitial served through a mediation SDK. Its ad params come from the
 * companion factory, which names Yandex's AdActivity as the display activity. Init loads an
 * InterstitialConfig5 from AdConfigManager and then calls onAdReady. attachAd builds a
 * YandexBannerAdapter with interstitial data from that config, and later lookups and results read
 * that adapter's extractor data. The config is loaded again each time the ad pauses.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

class YandexInterstitialAdapter2(adNetworkParams: AdNetworkParams) : BaseAdVerifier(adNetworkParams, AdParamsFactory.createAdParams(adNetworkParams)) {

    /**
     * This is null when the manager returns nothing or a different type, because the safe cast
     * gives null instead of throwing.
     */
    private var adInstance2: InterstitialConfig5? = null

    init {
        // attachAd reads adInstance2, so the config is loaded before the ad view is passed on.
        loadAdInstance()
        onAdReady(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null)
    }

    override fun onAdPaused() {
        super.onAdPaused()
        loadAdInstance()
    }

    fun loadAdInstance() {
        adInstance2 = AdConfigManager.getInstance().getAdapter(
            AdSdk.YANDEX,
            AdFormat.INTERSTITIAL
        ) as? InterstitialConfig5
    }

    override fun extractAd(ad: Any?): Any? {
        // Always returns null for any ad.
        return null
    }

    override fun findAdObject(ad: Any?, adClassName: String?): Any? {
        (networkAdapter as? YandexBannerAdapter)?.extractor?.setRef(WeakReference<Any>(ad))
        return networkAdapter!!.getAdInfo()?.getData()
    }

    override fun attachAd(ad: Any?, mediatorExtraData: MediatorExtraData?) {
        // A null ad or null extra data returns early and leaves networkAdapter unchanged.
        ad ?: return
        mediatorExtraData ?: return

        val list = adInstance?.adParams?.displayActivityClassNameList
        networkAdapter = YandexBannerAdapter(
            ad,
            list,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            InterstitialAdData(
                adInstance2
            ),
            eventBus
        )
    }

    override fun onAdPrepared(ad: Any?) {
        notifyAdDisplayed(ad)
    }

    override fun parseResult(data: Any): JSONObject? {
        // The result is null when there is no adapter or when its data is not a JSONObject.
        return networkAdapter?.getAdInfo()?.getData() as? JSONObject
    }

    companion object AdParamsFactory {
        fun createAdParams(adNetworkParams: AdNetworkParams): AdFeatureController {
            // Builds the controller before the verifier exists, because it is passed straight to
            // the superclass constructor.
            return AdFeatureController(
                AdConfig5(
                    eventBus = adNetworkParams.getEventBus(),
                    scope = adNetworkParams.getScope(),
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = listOf("com.yandex.mobile.ads.common.AdActivity"),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                    adUnitId = adNetworkParams.getMediatorExtraData().getAdUnitId()
                )
            )
        }
    }

}
