/*
 * Reads details from AppLovin MAX ads and their internals: waterfall credentials and adapter
 * class, a zone key from ad JSON, a version gate, an ad view's listener and a bid response. It can
 * also write a configured enum constant into a MaxFullscreenAdImpl field. initEnumState fills
 * shared object state that injectEnumState needs, and a lookup that has found the constant is not
 * repeated. Most methods catch reflection failures and either return null or log them.
 */
package p.haeg.mediation

import android.os.Bundle
import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.ads.MaxAdView
import java.util.Locale
import org.json.JSONObject

object AppLovinAdHelper {

    /**
     * Filled by initEnumState from SDK config. A non-null enumConstant marks the lookup as done;
     * the property name can be set while the constant stays null.
     */
    private var enumStateProperty: String = ""
    private var enumConstant: Any? = null

    fun getWaterfallCredentials(ad: MaxAd): Bundle? {
        try {
            // The first response whose network name matches the ad's, or that loaded an ad, wins,
            // so an earlier loaded entry can be chosen over a later matching one. Any exception
            // gives null.
            ad.waterfall?.networkResponses?.forEach { networkResponseInfo ->
                if (networkResponseInfo.getMediatedNetwork().getName() == ad.networkName || networkResponseInfo.getAdLoadState() == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                    return networkResponseInfo.getCredentials()
                }
            }
        } catch (_: Exception) { }
        return null
    }

    /**
     * Fallback order for a chosen entry is the network's adapter class name if not blank, then the
     * "adapter_class" credential, then the APPLOVIN name. With no chosen entry, the ad's network
     * name or the APPLOVIN name is returned.
     */
    fun getAdapterClassName(ad: MaxAd): String {
        ad.waterfall?.networkResponses?.forEach { networkResponseInfo ->
            val credentials = networkResponseInfo.getCredentials()
            val network = networkResponseInfo.getMediatedNetwork()
            if (network.name == ad.networkName || networkResponseInfo.getAdLoadState() == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                return network.adapterClassName.ifBlank {
                    credentials?.getString("adapter_class") ?: AdSdk.APPLOVIN.getName()
                }
            }
        }
        return ad.networkName ?: AdSdk.APPLOVIN.getName()
    }

    /**
     * With no zone_id, size and type are joined in lower case: ad_size "BANNER" and ad_type
     * "ADVIEW" give "banner_adview". If both are missing the result is "_".
     */
    fun getZoneKey(jsonAd: JSONObject): String {
        val zoneId = jsonAd.optString("zone_id")
        return if (TextUtils.isEmpty(zoneId)) {
            jsonAd.optString("ad_size", "")
                .lowercase(Locale.US) + "_" + jsonAd.optString("ad_type", "")
                .lowercase(Locale.US)
        } else {
            zoneId
        }
    }


    /**
     * Dots are removed and the digits compared as one number: "11.0.5" gives 1105 and passes,
     * "11.0.4" gives 1104 and fails. A null version, or one that will not parse such as
     * "11.0.5-beta", counts as supported, and the parse failure is logged.
     */
    fun isSupportedVersion(version: String?): Boolean {
        return if (version == null) true
        else try {
            version.replace(".", "").toInt() >= 1105
        } catch (e: Exception) {
            Logger2.logException(e)
            true
        }
    }

    fun injectEnumState(field: Any?, adFormat: Int) {
        if (!AdUtils.isClassPresentCached("com.applovin.impl.mediation.ads.MaxFullscreenAdImpl")) {
            return
        }

        // Must run before the write, since both enumStateProperty and enumConstant come from it.
        // The method returns silently when the class is absent or no constant was found.
        initEnumState()
        if (enumConstant == null) {
            return
        }

        try {
            // Finds the MaxFullscreenAdImpl reachable from field for this ad format, then sets its
            // configured field by reflection. Any failure is logged and nothing else happens.
            ReflectionUtils.findInstance(MaxFullscreenAdImpl::class.java, field, adFormat)?.let {
                val enumField = it.javaClass.getDeclaredField(enumStateProperty)
                enumField.isAccessible = true
                enumField[it] = enumConstant
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    private fun initEnumState() {
        if (enumConstant != null) {
            return
        }

        // Enum class suffix and property name are looked up per MAX adapter version in the SDK config
        val version = AdConfigManager.getInstance().getAdapterVersion(AdSdk.MAX)
        // If any config level is missing, it returns with nothing cached, so the next call tries
        // again.
        val root = SdkConfigHolder.sdkConfigProvider.getObject("mm")
        val versions = root.optJSONObject("v") ?: return
        val versionEntry = versions.optJSONObject(version) ?: return
        val enumStateConfig = versionEntry.optJSONObject("es") ?: return
        enumStateProperty = enumStateConfig.optString("p", "")

        try {
            val enumClass = Class.forName(
                "com.applovin.impl.mediation.ads.MaxFullscreenAdImpl\$" + enumStateConfig.optString("c", "")
            )
            // The first declared constant is used. A class that is not an enum gives null
            // constants, and an empty enum has no index 0; both throw here and are logged.
            enumConstant = enumClass.enumConstants[0]
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    /**
     * Reads the MaxAdViewImpl field found by type name, then that object's adListener field. Any
     * other view type or any exception gives null.
     */
    fun getAdViewListener(adView: Any): Any? {
        return try {
            if (adView is MaxAdView) {
                val impClass = ReflectionHelper.readField(adView, ReflectionHelper.findFieldByTypeName(adView.javaClass, "MaxAdViewImpl")) as MaxAdViewImpl?
                impClass?.let {
                    val field = ReflectionHelper.findDeclaredField(impClass.javaClass, "adListener")
                    ReflectionHelper.readField(it, field)
                }
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
    }

    fun getBidResponse(adapterParams: Any?): Any? {
        if (adapterParams == null) return null
        if (!AdUtils.isClassPresentCached("com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters")) return null

        // Looks for a MaxAdapterResponseParameters inside adapterParams at parameter index 1 and
        // returns its bid response, or null when none is found.
        val parameters =
            ReflectionUtils.findInstanceForRef(
                adType = AdObjectType.UNCACHEABLE,
                currentClass = MaxAdapterResponseParameters::class.java,
                objectInstance = adapterParams,
                paramIndex = 1
            ) as MaxAdapterResponseParameters?

        return parameters?.bidResponse
    }

}
