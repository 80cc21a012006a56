/*
 * Holds a weakly referenced AppLovin native ad and a metadata container built from the cached
 * AppLovin native config, and answers info queries from whichever of the two is still held.
 * release clears both references and the mediator data. After that, the getters fall back to null,
 * empty strings or the default native AdSize.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

internal class AppLovinNativeAdapter(
    adView: Any,
    val mediatorExtraData: MediatorExtraData
) : AdAdapter2() {
    /**
     * Weak, so the adapter does not keep the ad view alive. getMaxAd returns null once the view is
     * collected, or if it isn't a MaxAd.
     */
    private var adViewRef: WeakReference<Any?>? = WeakReference(adView)
    private var container: AppLovinAdMetaData? = AppLovinAdMetaData(
        getCachedConfig(),
        mediatorExtraData.mediatorSdk,
        AdFormat.NATIVE,
        mediatorExtraData.getBundleOrDefault("placement_id")
    )


    override fun onAdLoaded(adView: Any?) {
        // The loaded view goes to the container, not to adViewRef, so getMaxAd keeps reading the
        // view passed to the constructor.
        container?.setRef(WeakReference(adView))
    }

    override fun getAdType(): AdFormatType? = AdFormatType.NATIVE_AD

    fun getMaxAd(): MaxAd? =
        adViewRef?.get() as? MaxAd

    fun getCachedConfig(): BaseNetworkConfig? =
        AdConfigManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.NATIVE) as BaseNetworkConfig?

    override fun getAdInfo(): AdDataHolder<*>? = container

    override fun onActivityChanged(activity: Activity?) {}

    override fun startMonitoring() {}

    override fun getAdMediaId(): String? = mediatorExtraData.placement

    override fun getAdMarkup(): String? = null

    override fun getContainer(): ViewGroup? = null

    override fun getAdSessionId(): String? = null

    override fun stop() {
        container?.release()
    }

    override fun getRequestId(): String? = container?.eventId

    override fun getAdUnitId(): String = getMaxAd()?.adUnitId ?: ""

    override fun getAdId(ad: Any?): String = container?.adId ?: ""

    override fun getAdSdk(): AdSdk = AdSdk.APPLOVIN

    override fun getSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun getAdFormatInfo(): AdSize {
        // Uses the MaxAd's width and height when available, otherwise the default size for
        // AdFormat.NATIVE.
        return getMaxAd()?.size?.let { AdSize(it.width, it.height) } ?: AdSize(AdFormat.NATIVE)
    }

    override fun release() {
        adViewRef?.clear()
        adViewRef = null
        mediatorExtraData.clearAll()
        container?.clear()
        container = null
    }
}
