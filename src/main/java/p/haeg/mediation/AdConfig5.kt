/*
 * Bundles the SDKs, ad format, coroutine scope, activity class names and ad unit that a feature
 * works with, and release tears down the optional renderer.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

data class AdConfig5 @JvmOverloads constructor(
    var eventBus: EventBus?,
    val scope: CoroutineScope,
    val adSdk: AdSdk,
    val displayActivityClassNameList: List<String>,
    val presentationAdFormat: AdFormat,
    val mediationSdk: AdSdk,
    val adUnitId: String?,
    var playerMuter: AdRenderer? = null
) {
    /**
     * The renderer is released before its reference is cleared, since nothing could call release
     * on it afterwards.
     */
    fun release() {
        playerMuter?.release()
        playerMuter = null
        eventBus = null
    }

    companion object {
        /** The parameters of a listener's features, the event bus, scope, mediator and unit taken from its network params. */
        @JvmStatic
        fun of(params: AdNetworkParams, adSdk: AdSdk, activities: List<String>, adFormat: AdFormat) = AdConfig5(
            params.eventBus, params.scope, adSdk, activities, adFormat, params.mediatorExtraData.sdk, params.mediatorExtraData.adUnitId
        )
    }
}
