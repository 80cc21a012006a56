package p.haeg.mediation

/**
 * Which part of an ad's content an enricher produced: the tag, the HTML or the JSON content
 * (EnrichedDataApplier sets the matching field).
 */
enum class EnricherKey {
    TAG,
    HTML,
    CONTENT
}
