/*
 * Watches a Pangle ad while it is shown and answers questions about it for the watcher base class.
 * Most answers come from the mediator's extra data or from the metadata extractor passed in.
 * onAdLoaded hands that extractor a weak reference to the view to read from. For banners a
 * PAGBannerAd is unwrapped to its banner view both there and in getContainer. release calls the
 * base release, then destroys the extractor.
 */
package p.haeg.mediation

import p.haeg.mediation.AdUtils.isClassPresentCached
import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import java.lang.ref.WeakReference

class PangleBannerAdapter3(
    private val mediatorExtraData: MediatorExtraData,
    private val nativeFormatClass: AdFormatType,
    private val adFormat: AdFormat,
    private val metaDataExtractor: BaseAdData<Any>,
    callerActivities: List<String>?,
    eventBus: EventBus,
) : ActivityAdWatcher(callerActivities, eventBus), AdTypeProvider {

    /**
     * Checks that the class can be loaded before the is-test, so the type check never runs when
     * the Pangle SDK is absent.
     */
    fun isPangleBannerAd(ad: Any?): Boolean {
        return isClassPresentCached("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd") && ad is PAGBannerAd
    }

    override fun getWatchState(): AdContentType {
        return metaDataExtractor.getType()
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.PANGLE
    }

    override fun getContainer(): ViewGroup? {
        return when {
            // An ad object that is already a ViewGroup wins over the banner unwrapping below.
            mediatorExtraData.adObject is ViewGroup -> mediatorExtraData.adObject as ViewGroup
            adFormat == AdFormat.BANNER && isPangleBannerAd(mediatorExtraData.adObject) -> {
                (mediatorExtraData.adObject as PAGBannerAd).bannerView?.let {
                    if (it is ViewGroup)
                        it
                    else
                        null
                }
            }

            else -> {
                null
            }
        }
    }

    override fun getAdUnitId(): String {
        // Gives an empty string when the mediator did not supply an ad unit id.
        return mediatorExtraData.adUnitId ?: ""
    }

    override fun getAdType(): AdFormatType? {
        return when (adFormat) {
            // Full-screen and banner formats take their type from the extractor's JSON config; any
            // other format falls back to nativeFormatClass.
            AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED -> {
                metaDataExtractor.getJsonConfig()
            }

            else -> {
                nativeFormatClass
            }
        }
    }

    override fun getAdMediaId(): String? {
        return mediatorExtraData.networkId
    }

    override fun getAdFormatInfo(): AdSize {
        // Always asks for the BANNER size, whatever adFormat this watcher was built with.
        return mediatorExtraData.getAdSize(AdFormat.BANNER)
    }

    override fun getSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    /**
     * Synchronized so that concurrent load callbacks replace the extractor's reference one at a
     * time.
     */
    @Synchronized
    override fun onAdLoaded(obj: Any?) {
        // For a Pangle banner the inner bannerView is tracked rather than the wrapper; otherwise
        // the object itself is used, even when null.
        val extractFor = when {
            adFormat == AdFormat.BANNER && isPangleBannerAd(obj) -> {
                (obj as PAGBannerAd).bannerView
            }

            else -> {
                obj
            }
        }
        // A WeakReference, so the extractor does not keep the ad view alive.
        metaDataExtractor.setRef(WeakReference(extractFor))
    }

    override fun onActivityChanged(newActivity: Activity?) {}

    override fun stop() {}

    override fun getRequestId(): Nothing? {
        return null
    }

    override fun getAdSessionId(): Nothing? {
        return null
    }

    override fun getAdMarkup(): Nothing? {
        return null
    }

    override fun getAdInfo(): BaseAdData<Any> {
        return metaDataExtractor
    }

    override fun getAdId(ad: Any?): String {
        // Ignores the ad argument and returns the extractor's version string.
        return metaDataExtractor.getVersion()
    }

    override fun release() {
        super.release()
        // Runs after the base release, so the extractor is destroyed last.
        metaDataExtractor.onDestroy()
    }
}
