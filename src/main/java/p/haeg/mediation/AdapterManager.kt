/*
 * Keeps the registry of ad network adapters and the configuration they read. updateConfig rebuilds
 * everything under a lock. It clears the old state, stores the new config and enabled flags, and
 * registers every adapter whose SDK is available. It then resolves their versions and may print a
 * debug table. Because each update clears the mismatch listener, setMismatchListener must be
 * called after updateConfig for that listener to be notified.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdapterMismatchListener
import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import org.json.JSONArray
import org.json.JSONObject
import java.util.TreeMap

internal object AdapterManager {
    @JvmField val instance: AdapterManager = this

    /**
     * Keyed by each adapter's getSdk. If two adapters report the same AdSdk, the one later in the
     * registration list replaces the earlier one.
     */
    val adapters: TreeMap<AdSdk, AdapterBase> =
        TreeMap()
    private var mismatchListener: AdapterMismatchListener? = null
    private var adConfig: JSONObject? = null
    private var enabledFlags: JSONObject? = null

    @Synchronized
    fun updateConfig(
        adConfigJson: JSONObject?,
        enabledFlagsJson: JSONObject?,
        logDebugTable: Boolean,
    ): Boolean {
        reset()
        adConfig = adConfigJson
        enabledFlags = enabledFlagsJson
        registerAdapters()
        logVersions()
        if (logDebugTable && isDebugMode() && !isDirectMediation()) {
            AdNetworksDebugger.printDebugTable(adapters)
        }
        // Returns true on every path that completes.
        return true
    }

    fun getConfigArray(adSdk: AdSdk): JSONArray? {
        return adConfig?.optJSONArray(adSdk.lowerCaseName)
    }

    fun getStatus(adSdk: AdSdk): AdapterStatus? {
        return adapters[adSdk]?.status
    }

    fun isEnabled(adSdk: AdSdk): Boolean {
        // Returns false when no flags are set or when the SDK's lower-case name is absent from
        // them.
        return enabledFlags?.optBoolean(adSdk.lowerCaseName, false) ?: false
    }

    fun isDebugMode(): Boolean {
        return RemoteConfig.instance.configuration?.debugConfig?.isDebug() == true
    }

    fun isDirectMediation(): Boolean {
        return AppHarbr.useAsDirectMediation()?.isMediationIntegrated() ?: false
    }

    fun reset() {
        // enabledFlags is not cleared here; updateConfig overwrites it right after.
        mismatchListener = null
        adConfig = null
        adapters.clear()
    }

    fun notifyMismatches() {
        // With no listener nothing happens. With one, it is called even when no adapter
        // mismatches, and then it receives an empty map.
        mismatchListener?.let { listener ->
            val mismatchedNetworks = adapters
                .filter { it.value.status == AdapterStatus.VERSION_MISMATCH }
                .mapValues { (adSdk, adapter) ->
                    AdapterVersionInfo(
                        adSdk = adSdk,
                        adapterVersion = adapter.getSdkVersion(),
                        integratedAppHarbrVersion = "2.23.0",
                        appHarbrVersionRange = adapter.sdkVersionRange
                    )
                }
            listener.onAdapterMismatchDone(mismatchedNetworks)
        }
    }

    fun registerAdapters() {
        listOf(
            AdColonyNetwork(),
            AdMobSdkAdapter(),
            AdMostNetworkInfo(),
            AmazonAdNetwork(),
            AppLovinAdapter(),
            AppodealAdapter(),
            BidMachineSdkAdapter(),
            BigoAdsAdapter(),
            ChartboostAdapter(),
            FyberAdapter(),
            GamSdkInfo(),
            GraviteSdkInfo(),
            InMobiSdkInfo(),
            IronSourceSdkInfo(),
            ApplovinMaxAdapter(),
            FacebookSdkInfo(),
            MintegralNetwork(),
            MolocoSdkInfo(),
            NimbusAdapter(),
            OguryAdapter(),
            PangleSdkInfo(),
            PrebidAdSdkInfo(),
            UnityAdNetwork(),
            VungleNetwork(),
            XmediatorAdapter(),
            YandexSdkAdapter(),
        ).filter { it.isAvailable() }.forEach { adapter ->
            NetworkUtils.runSafely { adapters[adapter.getSdk()] = adapter }
        }
    }

    fun logVersions() {
        // Resolves the version of every registered adapter
        NetworkUtils.runSafely {
            // Each version lookup has its own runSafely, so the loop can continue past one
            // adapter's failure if runSafely contains it.
            adapters.forEach { (_, adapter) ->
                NetworkUtils.runSafely { adapter.getSdkVersion() }
            }
        }
    }

    fun getVersion(adSdk: AdSdk): String {
        // "0.0.0" covers both an unregistered SDK and a null version.
        return adapters[adSdk]?.getSdkVersion() ?: "0.0.0"
    }

    fun getVersionFromField(clazz: Class<*>, fieldNameOfVersion: String): String {
        return AdDataExtractor.readStringField(clazz, fieldNameOfVersion)
            ?: "0.0.0"
    }

    /**
     * Calling notifyMismatches here means a listener set after updateConfig gets the current
     * VERSION_MISMATCH adapters at once.
     */
    fun setMismatchListener(adapterMismatchListener: AdapterMismatchListener) {
        this.mismatchListener = adapterMismatchListener
        notifyMismatches()
    }

}
