/*
 * Enriches ad content by rewriting local file URLs in its tag and HTML through DataEnricher. Work
 * runs on Dispatchers.Default unless another dispatcher is given.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class AdCallbackConfig(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : DataEnricher(coroutineDispatcher), AdConfig4 {

    override fun onResult(params: AdContent, dataEnricherCallback: DataEnricherCallback) {
        submit(
            params,
            dataEnricherCallback,
            EnricherKey.TAG to { params.tag.rewriteFileUrls() },
            EnricherKey.HTML to { params.html.rewriteFileUrls() },
        )
    }

    companion object {
        // Rewrites local file URLs to the mobile-sdk-file scheme.
        fun String?.rewriteFileUrls(): String? {
            val regex = Regex("file:///[\\w\\d./_-]+\\.")
            return this?.replace(regex) { it.value.replace("file:///", "mobile-sdk-file://") }
        }
    }
}
