/*
 * Pulls two strings out of an AdMob banner object: a session value, read from JSON built out of
 * the ad object, and a version value, parsed by regex from the ad's matching creative-id string.
 * setRef drives the work. It first tries to build JSON from the JSON-details rule. If that works,
 * it switches to JSON mode and parses the version. Otherwise it stays in MRAID mode and extracts
 * the optional session value. The config comes from AdConfigManager's ADMOB/BANNER adapter at
 * construction and on reloadConfig, and clear resets every field so the next setRef extracts
 * again.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class AdMobBannerExtractor(val mediatorSdk: AdSdk) : BaseAdData<Any?>() {

    /**
     * Every extraction step is skipped while this is null.
     */
    var config: AdMobAdapter? = null
    /**
     * Filled only by extractOptionalValue and returned by getSessionId; it stays null when nothing
     * is found or the found string is empty.
     */
    private var extractedValue: String? = null
    private var data: JSONObject? = null
    /**
     * Marks an extractOptionalValue run in progress: it is set at the start, cleared at the end,
     * and also cleared by clear.
     */
    private val extracting = AtomicBoolean(false)
    /**
     * Becomes JSON only when setRef builds JSON data; clear puts it back to MRAID.
     */
    private var extractionMode = AdMarkupType2.MRAID
    /**
     * An empty value means not parsed yet; once non-empty, extractText keeps it until clear.
     */
    private var parsedValue: String = ""

    init {
        loadConfig()
    }


    override fun setRef(adView: WeakReference<Any?>) {
        // Returns early when the weak reference has already been cleared.
        adView.get() ?: return
        // Runs only once per cycle: after data or extractedValue is set, later calls do nothing
        // until clear resets them.
        if (data == null && extractedValue == null) {
            val jsonData: JSONObject? =
                config?.getJsonDetails()?.let { rule ->
                    AdMetadataJsonBuilder.build(
                        AdObjectType.ADMOB_BANNER_JSON_DATA,
                        adView.get(),
                        rule.me,
                        rule.keys,
                        rule.md
                    )
                }

            if (jsonData != null) {
                extractionMode = AdMarkupType2.JSON
                data = jsonData
                extractText(adView.get())
            }
            // Reached with MRAID only when no JSON was built, so the two extraction paths never
            // both run in one call.
            if (extractionMode == AdMarkupType2.MRAID) {
                extractOptionalValue(adView.get())
            }
        }
    }

    fun extractText(ad: Any?) {
        if (parsedValue.isNotEmpty()) return
        config?.let {
            val adString = it.findMatchingCid(
                ad,
                mediatorSdk,
                AdFormat.BANNER
            )
            // With no matching string, parsedValue stays empty, and a null parse also stores an
            // empty string, so a later call can try again.
            if (adString != null) {
                parsedValue = parseValue(adString) ?: ""
            }
        }
    }

    fun extractOptionalValue(ad: Any?) {
        // Returns at once while an earlier run is still marked in progress.
        if (extracting.get()) return
        extracting.set(true)
        config?.let {
            it.getJsonConfig()?.let { details ->
                // Without an ad object the extraction flag stays set
                val adObj = ad ?: return
                // The ADMOB_BANNER_JSON_2 build is tried only when the ADMOB_BANNER_JSON build
                // returns null; both use the same arguments.
                val jsonData =
                    AdMetadataJsonBuilder.build(
                        AdObjectType.ADMOB_BANNER_JSON,
                        adObj,
                        details.me,
                        details.keys,
                        details.getActualMd(
                            mediatorSdk,
                            AdFormat.BANNER
                        )
                    ) ?: AdMetadataJsonBuilder.build(
                        AdObjectType.ADMOB_BANNER_JSON_2,
                        adObj,
                        details.me,
                        details.keys,
                        details.getActualMd(
                            mediatorSdk,
                            AdFormat.BANNER
                        )
                    )
                // optString gives an empty string for a missing key, and takeIf turns that into
                // null.
                extractedValue =
                    jsonData?.optString(details.value)?.takeIf { it.isNotEmpty() }
            }
        }
        extracting.set(false)
    }


    /**
     * Returns an empty string until extractText has parsed a value.
     */
    override fun getVersion(): String = parsedValue

    override fun getJsonConfig(): AdFormatType {
        return AdFormatType.NATIVE_BANNER_AD
    }

    override fun getSessionId(): String? {
        return extractedValue
    }

    override fun reloadConfig() {
        loadConfig()
    }

    override fun onDestroy() {}

    /**
     * Resets every field to its starting state, including the in-progress flag, so the next setRef
     * performs a full extraction again.
     */
    override fun clear() {
        extractedValue = null
        extractionMode = AdMarkupType2.MRAID
        extracting.set(false)
        data = null
        parsedValue = ""
    }


    override fun getData(): JSONObject? {
        return data
    }

    /**
     * True only after setRef has built JSON data in the current cycle.
     */
    val isJsonMode: Boolean
        get() = extractionMode == AdMarkupType2.JSON

    fun loadConfig() {
        val registry = AdConfigManager.getInstance()
        // The `as` cast throws if the registry returns null or an object of another type.
        config = registry.getAdapter(AdSdk.ADMOB, AdFormat.BANNER) as AdMobAdapter
    }

    /**
     * Takes the first match of the current cid's `reg` pattern and returns the text after its
     * first "=". For example, the match "cid=abc123" splits into ["cid", "abc123"] and gives
     * "abc123". It returns null when there is no current cid or no match.
     */
    fun parseValue(data: String): String? {
        config?.currentCid?.let { details ->
            val match = Regex(details.reg).find(data)
            val pairString = match?.groupValues?.get(0)
            if (pairString != null) {
                val keyValue = pairString.split("=").dropLastWhile { it.isEmpty() }
                return keyValue[1]
            }
        }
        return null
    }
}
