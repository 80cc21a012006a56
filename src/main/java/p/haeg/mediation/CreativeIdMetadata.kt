/*
 * Pulls a raw creative id out of an ad object. setRef builds a metadata JSON from the referenced
 * object using the creative-id config and keeps the raw_ad_creative_id found under info.metadata,
 * which getVersion returns. The other data accessors return null or do nothing.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class CreativeIdMetadata(
    val adFormat: AdFormat,
    val config: AdConfig,
    val cidReflectionId: AdObjectType
) : BaseAdData<Any>() {
    var rawAdCreativeId: String? = null
        private set

    override fun getType(): AdContentType = AdContentType.UNKNOWN

    override fun onDestroy() = Unit

    override fun setRef(adView: WeakReference<Any>) {
        val configDetails = config.getCidConfig()
        val metadataJson = AdMetadataJsonBuilder.build(
            cidReflectionId,
            adView.get(),
            configDetails.getMe(),
            configDetails.getKeys(),
            configDetails.getActualMd(AdSdk.ADCOLONY, adFormat)
        )
        // If the JSON, info or metadata is missing, rawAdCreativeId keeps its previous value.
        metadataJson?.optJSONObject("info")?.optJSONObject("metadata")?.let { metaDataJson ->
            rawAdCreativeId = metaDataJson.optString("raw_ad_creative_id")
        }
    }

    override fun clear() = Unit

    override fun getData(): Nothing? = null

    fun getSecondaryData(): Nothing? = null

    override fun getVersion(): String = rawAdCreativeId.orEmpty()
}
