/*
 * Verifies Yandex banner ads. The companion builds the feature controller that BaseAdVerifier
 * needs from the ad's event bus, scope, mediator SDK and ad unit id. Construction then loads the
 * Yandex banner config and reports the ad view as ready. attachAd wraps the ad in a
 * YandexBannerAdapter, parseResult reads that adapter's ad info, and reset reloads the config.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class YandexBannerAdapter3(adNetworkParams: AdNetworkParams) : BaseAdVerifier(adNetworkParams, createBannerAdapter(adNetworkParams)) {

    companion object {
        /**
         * This runs inside the superclass constructor call, so it can use only the params it is
         * given, not instance state.
         */
        fun createBannerAdapter(adNetworkParams: AdNetworkParams): AdFeatureController {
            val config = AdConfig5(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.YANDEX,
                listOf(),
                AdFormat.BANNER,
                adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                null,
            )
            return AdFeatureController(config)
        }
    }

    private var yandexAdapter: AdNetworkConfig7? = null

    init {
        loadYandexAdapter()
        // loadYandexAdapter runs first, so yandexAdapter is already set when the initial ad view
        // is reported.
        onAdReady(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null)
    }

    /**
     * A null ad, null extra data, or an ad object that is not BaseAdData leaves networkAdapter as
     * it was.
     */
    override fun attachAd(o: Any?, extraData: MediatorExtraData?) {
        if (o == null) return
        if (extraData == null) return
        val adData = getParams().getAdObject() as? BaseAdData<Any>
        if (adData == null) return
        networkAdapter = YandexBannerAdapter(o, null, AdFormat.BANNER, extraData, adData, eventBus)
    }

    /**
     * Returns null unless networkAdapter is an AdLoadResult whose ad info data is a JSONObject.
     */
    override fun parseResult(data: Any): JSONObject? =
        (networkAdapter as? AdLoadResult)
            ?.getAdInfo()
            ?.getData() as? JSONObject

    override fun onAdLoaded(o: Any?) {
        isPendingDelay = true
        super.onAdLoaded(o)
    }

    private fun loadYandexAdapter() {
        val config =
            AdConfigManager.getInstance().getAdapter(AdSdk.YANDEX, AdFormat.BANNER) as? AdNetworkConfig7
        yandexAdapter = config
    }

    override fun reset() {
        super.reset()
        // The config is fetched again after the base reset, so a config registered since
        // construction is picked up.
        loadYandexAdapter()
    }

    /**
     * Returns the stored ad object's data rather than searching the ad passed in.
     */
    override fun findAdObject(o: Any?, s: String?): Any? = getParams().getAdObject()?.getData()

    override fun extractAd(o: Any?) = null
}
