/*
 * Copies enriched values from a shared map into ad content, in the order of the given key list;
 * keys other than TAG, HTML and CONTENT are ignored.
 */
package p.haeg.mediation

import java.util.concurrent.ConcurrentMap

internal object EnrichedDataApplier {
    fun applyEnrichedData(
        param: AdContent,
        dataEnricherKeys: List<EnricherKey>,
        enrichedDataMap: ConcurrentMap<EnricherKey, Any>
    ) {
        for (key in dataEnricherKeys) {
            when (key) {
                EnricherKey.TAG -> {
                    // Absent values are skipped. TAG and HTML values must be String and CONTENT a
                    // JSONObject, or the cast throws ClassCastException.
                    enrichedDataMap[key]?.let {
                        param.setTag(it as String)
                    }
                }
                EnricherKey.HTML -> {
                    enrichedDataMap[key]?.let {
                        param.setHtml(it as String)
                    }
                }
                EnricherKey.CONTENT -> {
                    enrichedDataMap[key]?.let {
                        param.setContent(it as org.json.JSONObject)
                    }
                }
                else -> {}
            }
        }
    }
}
