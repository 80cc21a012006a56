package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

class AppLovinNativeAdapter(
    adView: Any,
    val mediatorExtraData: MediatorExtraData
) : AdAdapter2() {
    private var adViewRef: WeakReference<Any?>? = WeakReference(adView)
    private var container: AppLovinAdMetaData? = AppLovinAdMetaData(
        getCachedConfig(),
        mediatorExtraData.mediatorSdk,
        AdFormat.NATIVE,
        mediatorExtraData.getBundleOrDefault("placement_id")
    )


    override fun onAdLoaded(adView: Any?) {
        container?.loadAdData(WeakReference(adView))
    }

    override fun getAdFormatType(): AdFormatType? = AdFormatType.NATIVE_AD

    fun getMaxAd(): MaxAd? =
        adViewRef?.get() as? MaxAd

    fun getCachedConfig(): BaseNetworkConfig? =
        AdConfigRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.NATIVE) as BaseNetworkConfig?

    override fun getContainer(): AdContainer<Any?>? = container

    override fun setActivity(activity: Activity?) {}

    override fun releaseWebViewControl() {}

    override fun getMediatorKey(): String? = mediatorExtraData.placement

    override fun getCreativeId(): String? = null

    override fun getAdContainerView(): ViewGroup? = null

    override fun getAdSessionId(): String? = null

    override fun releaseDelegate() {
        container?.release()
    }

    override fun getEventId(): String? = container?.getEventId()

    override fun getAdUnitId(): String = getMaxAd()?.adUnitId ?: ""

    override fun getPlacementId(ad: Any?): String = container?.getAdId() ?: ""

    override fun getAdSdk(): AdSdk = AdSdk.APPLOVIN

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun getAdSize(): AdSize {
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
