/*
 * Captures metadata for one AppLovin ad by extracting a JSON description from a referenced object
 * and keeping the first ad entry only when the zone key matches the expected ad id. setRef does
 * all the work. Once an ad entry is stored, later calls return at once until clear wipes the
 * stored JSON, ad id and event id. getData exposes the stored ad entry.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class AppLovinAdMetaData(
    adSdkName: BaseNetworkConfig?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val expectedAdId: String?
) : AdDataHolder<Any> {

    private var adData: JSONObject? = null

    var adId: String? = null
        private set
    var eventId: String? = null
        private set
    private val mediationParams: BaseNetworkConfig? = adSdkName

    override fun getData(): JSONObject? = adData

    override fun clear() {
        adData = null
        adId = null
        eventId = null
    }

    fun release() {
        // No resources to release
    }

    @Suppress("NestedBlockDepth")
    override fun setRef(adView: WeakReference<Any>) {
        // Keeps the first captured ad even if setRef is called again with another object.
        if (adData != null) return
        // Nothing is attempted when the AppLovin SDK class is not on the classpath.
        if (!AdUtils.isClassPresentCached("com.applovin.sdk.AppLovinSdk")) return

        // An AppLovinSdk is searched for a nested object, falling back to the SDK itself when none
        // is found; any other object is used as is.
        val sdk = when {
            adView.get() !is AppLovinSdk ->
                adView.get()
            else -> {
                ReflectionUtils.findObject(AdObjectType.APPLOVIN_NATIVE_OBJECT,
                    AppLovinSdk::class.java, adView.get(), 9)
                    ?: adView.get()
            }
        }

        // Without network config there is nothing to extract, and the method ends with all fields
        // unset.
        val jso = mediationParams?.let {
            AdMetadataJsonBuilder.extractJson(
                AdObjectType.APPLOVIN_NATIVE_JSON,
                sdk,
                it.rawConfig.me,
                it.rawConfig.keys,
                it.rawConfig.getActualMd(mediationSdk, adFormat),
            )
        }

        if (jso != null) {
            try {
                // A zone key that does not match leaves eventId, adId and adData untouched.
                if (AppLovinAdHelper.getZoneKey(jso).equals(expectedAdId, ignoreCase = true)) {
                    val ads = jso.getJSONArray("ads")
                    // eventId is set before the ads array is checked, so a matching response with
                    // an empty array leaves eventId set but adData null, and the next setRef call
                    // tries again.
                    eventId = jso.optString("event_id")
                    if (ads.length() > 0) {
                        val singleAd: JSONObject = ads.getJSONObject(0)
                        adId = singleAd.optString("ad_id")
                        adData = singleAd
                    }
                }
            } catch (ex: Exception) {
                Logger2.logException(ex)
            }
        }
    }
}
