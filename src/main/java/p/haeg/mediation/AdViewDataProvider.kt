/*
 * Keeps the first non-blank string pulled from an ad view object and hands it back on later reads.
 * setRef builds a JSON object from the view using the holder's JSON config and keeps the field
 * that the config's value names. getData only returns what setRef stored, and it stays null until
 * setRef has worked once.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdViewDataProvider(
    private val adHolder: BaseNetworkConfig2?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val refId: AdObjectType,
) : AdDataHolder<Any?> {

    private var lastData: String? = null

    override fun setRef(adView: WeakReference<Any?>) {
        // Once lastData holds text, later calls leave it alone. A null holder, a cleared reference
        // or a null jsonConfig leaves it unchanged.
        if (lastData.isNullOrBlank() && adHolder != null) {
            adView.get()?.let { adViewRef ->
                adHolder.jsonConfig?.let { jsonConfig ->
                    lastData = AdMetadataJsonBuilder.build(
                        type = refId,
                        adObject = adViewRef,
                        me = jsonConfig.me,
                        keys = jsonConfig.keys,
                        md = jsonConfig.getActualMd(
                            mediationSdk,
                            adFormat
                        )
                    )?.optString(jsonConfig.value)
                }
            }
        }
    }

    override fun getData(): String? {
        return lastData
    }
}
