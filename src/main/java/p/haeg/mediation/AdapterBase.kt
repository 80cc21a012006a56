/*
 * Base for per-SDK adapters that derives version ranges and a support status from the SDK's config
 * array. The first read of sdkVersionLazy calls getAdapterVersion and, as a side effect,
 * computeVersions, which fills sdkVersionRange, adVersionRange and status. Until then those fields
 * keep their defaults: empty strings and VERSION_MISMATCH.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdSdk
import com.google.gson.GsonBuilder
import com.google.gson.internal.LinkedTreeMap

abstract class AdapterBase {

    abstract fun getAdapterVersion(): String
    abstract fun getSdk(): AdSdk
    abstract fun isSdkPresent(): Boolean

    var status: AdapterStatus = AdapterStatus.VERSION_MISMATCH
        private set

    var sdkVersionRange: String = ""
        private set

    var adVersionRange: String = ""
        private set

    // Lazy version value computed from getAdapterVersion
    protected val sdkVersionLazy: Lazy<String> = lazy {
        // Any exception from getAdapterVersion or computeVersions is caught, and the version falls
        // back to "0.0.0". Fields that computeVersions had already set keep their values.
        NetworkUtils.runCatching {
            val version = getAdapterVersion()
            computeVersions(version)
            version
        }.getOrNull() ?: "0.0.0"
    }

    fun getSdkVersion(): String = sdkVersionLazy.value

    open fun isAvailable(): Boolean {
        // Both the config switch and the SDK presence check must pass.
        return AdapterManager.instance.isEnabled(getSdk()) && isSdkPresent()
    }

    fun computeVersions(currentAdVer: String) {
        val sdkName = getSdk()
        val adapterVersionsData =
            AdapterManager.instance.getConfigArray(sdkName)
                ?: return

        val adapterList = GsonBuilder()
            .create()
            .fromJson(adapterVersionsData.toString(), ArrayList::class.java) as ArrayList<LinkedTreeMap<String, String>>

        val comparator: (LinkedTreeMap<String, String>, LinkedTreeMap<String, String>) -> Int =
            { o1, o2 ->
                val ver1 = o1["ad_ver"] ?: "0"
                val ver2 = o2["ad_ver"] ?: "0"
                NetworkUtils.compareVersions(ver1, ver2)
            }

        // Sort the list using the comparator
        val sortedAdapters = adapterList.sortedWith { o1, o2 -> comparator(o1, o2) }
        // Both ranges come from the list sorted by ad_ver. As a result, sdkVersionRange pairs the
        // sdk_ver of the lowest and highest ad_ver entries, not the lowest and highest sdk_ver.
        if (sortedAdapters.isEmpty()) return
        sdkVersionRange = "${sortedAdapters.first()["sdk_ver"]} - ${sortedAdapters.last()["sdk_ver"]}"

        val supportedEntries = mutableListOf<LinkedTreeMap<String, String>>()
        for (adapter in sortedAdapters) {
            val entry = adapter["sdk_ver"] ?: "0"
            // Keeps entries whose sdk_ver compares at or below "2.23.0". The ad_ver order is
            // preserved, so first and last give the smallest and largest ad_ver kept.
            val iqsVersionCompare = NetworkUtils.compareVersions("2.23.0", entry)
            if (iqsVersionCompare >= 0) {
                supportedEntries += adapter
            }
        }

        if (supportedEntries.isNotEmpty()) {
            val minAdVersion = supportedEntries.first()["ad_ver"]
            val maxAdVersion = supportedEntries.last()["ad_ver"]
            adVersionRange = "$minAdVersion - $maxAdVersion"

            val compareMinAd = NetworkUtils.compareVersions(currentAdVer, minAdVersion ?: "0")
            val compareMaxAd = NetworkUtils.compareVersions(currentAdVer, maxAdVersion ?: "0")

            // Example: kept ad_ver values 1.2 and 1.5 with currentAdVer 1.4 give COMPLETE, while
            // 1.6 gives VERSION_MISMATCH. If no entry is kept, status is left unchanged.
            status = if (compareMinAd >= 0 && compareMaxAd <= 0) {
                AdapterStatus.COMPLETE
            } else {
                AdapterStatus.VERSION_MISMATCH
            }
        }

    }
}
