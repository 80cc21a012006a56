/*
 * Groups ad content, its callback and the enricher keys for one enrichment request.
 */
package p.haeg.mediation

data class EnrichmentCallbackData(
    val params: AdContent,
    val callback: DataEnricherCallback,
    val enricherKeys: List<EnricherKey>
)
