/*
 * Rewrites a native video ad's content JSON in place. onResult submits one CONTENT task that first
 * narrows click_actions to a single click and inserts it as a VAST ClickThrough. The task then
 * replaces each click URL that does not match the configured pattern with a Play Store URL for the
 * action's package. Both steps mutate and return the same object, and a JSONException in either
 * step is logged, leaving the content partly edited.
 */
package p.haeg.mediation

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class NativeVideoEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) :
    DataEnricher(coroutineDispatcher),
    AdConfig4 {
    /**
     * Read once at construction; the cast throws there if the GAM native adapter config is not a
     * GamNativeConfig.
     */
    private val gamConfig = AdConfigManager.getInstance()
        .getAdapter(AdSdk.GAM, AdFormat.NATIVE) as GamNativeConfig

    override fun onResult(
        params: AdContent,
        dataEnricherCallback: DataEnricherCallback,
    ) = submit(
        params,
        dataEnricherCallback,
        EnricherKey.CONTENT to { addVastClickThrough(params.content); replaceTrackingUrls(params.content) },
    )

    private fun replaceTrackingUrls(data: JSONObject?): JSONObject? {
        data?.let {
            try {
                // Without a configured pattern the content is returned untouched; matches requires
                // the whole URL to fit the pattern.
                val pattern = (AdConfigManager.getInstance().splPattern ?: return data).toRegex()
                val trackingUrls =
                    data.optJSONObject("tracking_urls_and_actions")
                        ?.optJSONArray("click_actions") ?: return data

                for (i in 0 until trackingUrls.length()) {
                    val action = trackingUrls.getJSONObject(i)
                    val url = action.optString("url")

                    if (!url.matches(pattern)) {
                        // A missing app_package_id yields an empty string, which is still passed
                        // to buildPlayStoreUrl.
                        action.put("url", NetworkUtils.buildPlayStoreUrl(action.optString("app_package_id")))
                    }
                }
            } catch (t: Exception) {
                Logger2.logException(t)
            }
        }
        return data
    }

    private fun addVastClickThrough(data: JSONObject?): JSONObject? {
        data ?: return null
        try {
            if (!data.has("video") || !data.has("tracking_urls_and_actions") || !data.getJSONObject("tracking_urls_and_actions").has(
                    "click_actions",
                )
            ) {
                return data
            }
            var clickAction: JSONObject
            val clickActions = data.getJSONObject("tracking_urls_and_actions").getJSONArray("click_actions")
            var videoClick: String? = null
            if (clickActions.length() < 1) return data
            clickAction = JSONObject()
            // Picks the first action with a url whose type equals nativeType, otherwise the last
            // action with a url. With nativeType 2 and actions {type 1, A}, {type 2, B}, {C}, B is
            // chosen; with nativeType 5, C is chosen.
            for (i in 0 until clickActions.length()) {
                val action = clickActions.getJSONObject(i)
                if (action.has("url")) {
                    clickAction = action
                    if (action.optInt("type", 0) == gamConfig.nativeType) {
                        videoClick = action.optString("url")
                        break
                    } else {
                        videoClick = action.optString("url")
                    }
                }
            }

            if (TextUtils.isEmpty(videoClick)) return data
            val trackingJson = data.getJSONObject("tracking_urls_and_actions")
            // click_actions is cut to the chosen action before the VAST checks, so it stays
            // narrowed even when the XML is left as it is.
            trackingJson.put("click_actions", JSONArray().put(clickAction))

            val video = data.getJSONObject("video")
            if (!video.has("vast_xml")) return data
            val xmlContent = video.getString("vast_xml")
            // An existing ClickThrough is kept and no second one is added.
            if (xmlContent.contains("<ClickThrough")) return data

            // Inserts the ClickThrough just before the closing VideoClicks tag; CDATA keeps
            // characters such as & in the URL from breaking the XML.
            if (xmlContent.contains("<VideoClicks>")) {
                var parts = xmlContent.split("</VideoClicks>").toTypedArray()
                if (parts.isEmpty()) return data
                val sb = StringBuilder(parts[0])
                    .append("<ClickThrough><![CDATA[")
                    .append(videoClick)
                    .append("]]></ClickThrough>")
                    .append("</VideoClicks>")
                    .append(parts[1])
                video.put("vast_xml", sb.toString())
            } else {
                // Without VideoClicks, a new VideoClicks block holding the ClickThrough is placed
                // just before the closing Linear tag.
                val parts = xmlContent.split("</Linear>").toTypedArray()
                if (parts.isEmpty()) return data

                val sb = StringBuilder(parts[0])
                    .append("<VideoClicks>")
                    .append("<ClickThrough><![CDATA[")
                    .append(videoClick)
                    .append("]]></ClickThrough>")
                    .append("</VideoClicks>")
                    .append("</Linear>")
                    .append(parts[1])
                video.put("vast_xml", sb.toString())
            }
        } catch (t: JSONException) {
            Logger2.logException(t)
        }
        return data
    }
}
