/*
 * Turns a weakly held native ad into a JSON payload for the shared ad-data base. setRef casts the
 * object to NativeAd, then records its creative type and creative id, stores its title and
 * description, and adds an image URL and a landing URL found by reflection. Both lookups are
 * steered by a NativeConfig that is fetched from AdConfigManager when the adapter is built and
 * again on reloadConfig. getVersion reports the creative id, and clear drops the payload.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import sg.bigo.ads.api.NativeAd
import java.lang.ref.WeakReference

class BigoNativeAdapter2() : BaseAdData<Any>() {

    private var creativeId: String? = null
    private var data: JSONObject? = null

    private var creativeType: AdContentType = AdContentType.UNKNOWN
    private var bigoConfig: NativeConfig? = null

    init {
        loadConfig()
    }

    override fun setRef(adView: WeakReference<Any>) {
        // Anything that is not a NativeAd returns at once, leaving the earlier creative id, type
        // and payload as they were.
        val myAd = adView.get() as? NativeAd ?: return
        detectCreativeType(myAd)
        creativeId = myAd.creativeId
        data = JSONObject().apply {
            put("title", myAd.title)
            put("description", myAd.description)
        }
        addUrls(myAd)
    }


    public fun getImageUrl(ad: NativeAd): String? {
        val callToActionMd = bigoConfig?.data?.md
        // When there is no config value, a depth of 2 is passed to the field search.
        val descArray =
            ReflectionUtils.findAllFields(Array<Any>::class.java, ad, callToActionMd ?: 2)

        // First non-empty, non-string array whose element class has the configured field count
        var target: Array<Any>? = null
        for (arr in descArray) {
            // arr[0] is read only after the emptiness check. With no config loaded, the comparison
            // is never true, so no array is chosen and the method returns null.
            if (arr.isNotEmpty() && !arr.isArrayOf<String>() &&
                bigoConfig?.data?.let { arr[0].javaClass.declaredFields.size == it.ml } == true
            ) {
                target = arr
                break
            }
        }
        (target?.get(0))?.let {
            // Only the first URL collected from the array's first element is used.
            return@getImageUrl UrlListParser.collectUrls(it, 0).firstOrNull()
        }
        return null

    }

    public fun getLandingUrl(ad: NativeAd): String? {
        val callToActionMd = bigoConfig?.landingPage?.md
        // First finds the field whose value equals the ad's call-to-action text, then looks inside
        // that field's parent for a map object, and collects URLs from the map's parent.
        ValueFetcher.findByValue(
            ad,
            ad.callToAction,
            callToActionMd
        )?.parent?.let { parentBigoAd ->
            ReflectionUtils.find(
                AdObjectType.BIGO_NATIVE_LANDING_PAGE_OBJ,
                LinkedHashMap::class.java,
                parentBigoAd,
                bigoConfig?.landingPage?.jsonMD
            )
                ?.parent?.let {
                    return UrlListParser.collectUrls(it, 0).firstOrNull()
                }
        }
        return null
    }

    private fun detectCreativeType(ad: NativeAd) {
        try {
            creativeType = if (ad.creativeType == NativeAd.CreativeType.VIDEO) {
                AdContentType.VIDEO
            } else {
                AdContentType.NORMAL
            }
        } catch (error: Exception) {
            Logger2.logException(error)
        }
    }

    override fun getJsonConfig(): AdFormatType {
        return AdFormatType.NATIVE_AD
    }

    override fun onDestroy() {}

    override fun clear() {
        data = null
    }


    override fun getData(): JSONObject? {
        return data
    }

    private fun loadConfig() {
        bigoConfig =
            AdConfigManager.instance.getAdapter(AdSdk.BIGO_ADS, AdFormat.NATIVE) as NativeConfig
    }

    override fun getVersion(): String {
        // Before setRef has stored a creative id, the version is an empty string.
        return creativeId ?: ""
    }

    override fun getType(): AdContentType {
        return creativeType
    }

    override fun reloadConfig() {
        loadConfig()
    }

    private fun addUrls(ad: NativeAd) {
        // Runs after data has been built in setRef, so both keys land in the same payload, and
        // each key is skipped when its lookup finds nothing.
        data?.let { data ->
            getImageUrl(ad)?.let {
                data.put("image_url", it)
            }
            getLandingUrl(ad)?.let {
                data.put("landing_url", it)
            }
        }

    }

}
