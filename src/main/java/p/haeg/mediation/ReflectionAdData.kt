/*
 * Holds ad data taken from an ad object by reflection and exposes the creative id as its version.
 * setRef builds a metadata JSON through AdMetadataJsonBuilder, using the config's cid settings,
 * and reads info.metadata.raw_ad_creative_id from it.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class ReflectionAdData(
    private val reflectionId: AdObjectType,
    private val config: RewardedAdParams
) : BaseAdData<Any>() {
    private var creativeId: String = ""
    private var data: String? = null
    private var isVideo: Boolean = false

    override fun reloadConfig() {
    }

    /**
     * Does nothing when the weak reference is already cleared. A missing info or metadata object
     * leaves creativeId unchanged, while a metadata object without the key sets it to an empty
     * string.
     */
    override fun setRef(adView: WeakReference<Any>) {
        adView.get()?.let { adObject ->
            if (creativeId.isBlank() || data == null) {
                AdMetadataJsonBuilder.build(
                    reflectionId,
                    adObject,
                    config.getCidConfig().getMe(),
                    config.getCidConfig().getKeys(),
                    config.getCidConfig().getActualMd(AdSdk.ADCOLONY, AdFormat.REWARDED)
                )?.let { obj ->
                    val info = obj.optJSONObject("info")
                    info?.let {
                        val innerData = it.optJSONObject("metadata")
                        innerData?.let { data ->
                            creativeId = data.optString("raw_ad_creative_id", "")
                        }
                    }
                }
            }
        }
    }

    override fun getType(): AdContentType = if (isVideo) AdContentType.VIDEO else AdContentType.NORMAL
    override fun getVersion(): String = creativeId
    fun getSecondaryData() = null
    override fun onDestroy() {}

    /**
     * Only data is reset here; creativeId keeps its value, so getVersion still returns it.
     */
    override fun clear() {
        data = null
    }

    override fun getData(): String? = data
}
