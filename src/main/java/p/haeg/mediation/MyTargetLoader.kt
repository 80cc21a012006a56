/*
 * Adds two sections to the interstitial ad configuration, reading both from the same config object
 * after the base parsing. Gson maps each section into its own details type. A null config object
 * or a missing key yields a default-constructed instance, so once parseConfigs returns, both
 * properties are set.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Interstitial configuration that also parses:
 * - WebView display configuration ("wv_obj")
 * - Dynamic poller settings for WebView containers ("wv_dpc")
 */
class MyTargetLoader(json: JSONObject?) : ExtraAdConfig(json, "interstitial") {
    /**
     * WebView configuration for embedded WebView ads.
     */
    lateinit var webView: RefGenericConfigAdNetworksDetails

    /**
     * WebView dynamic poller configuration.
     */
    lateinit var webViewDynamicPoller: RefDynamicPollerConfigAdNetworksDetails

    /**
     * Both lateinit properties are assigned only here, after the base class parses its own
     * configs; reading either one before this method runs throws
     * UninitializedPropertyAccessException.
     */
    override fun parseConfigs() {
        super.parseConfigs()
        loadDynamicPollerConfig()
        loadWebViewConfig()
    }

    private fun loadWebViewConfig() {
        val fullConfigObject = configJson
        val wvObject = fullConfigObject?.optJSONObject("wv_obj")

        // The org.json object is turned back into a string so Gson can map it; when the object or
        // its "wv_obj" key is absent, Gson is skipped and a default instance is used.
        webView = wvObject?.toString()
            ?.let { jsonString ->
                gson.fromJson(jsonString, RefGenericConfigAdNetworksDetails::class.java)
            } ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * Loads the WebView dynamic poller configuration from "wv_dpc" section.
     */
    private fun loadDynamicPollerConfig() {
        val fullConfigObject = configJson
        val wvDpc = fullConfigObject?.optJSONObject("wv_dpc")

        webViewDynamicPoller = wvDpc?.toString()
            ?.let { jsonString ->
                gson.fromJson(jsonString, RefDynamicPollerConfigAdNetworksDetails::class.java)
            } ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}
